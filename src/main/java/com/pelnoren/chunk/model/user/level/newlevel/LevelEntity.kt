/*
 * Parses a level summary from JSON into four numeric progress fields, a nested
 * LevelBombBatterEntity and a list of LevelLevelsEntity, and each of these parses its own
 * sub-object in turn. assertSelfNonNull reports whether every field, the list included, got a
 * value.
 */
package com.pelnoren.chunk.model.user.level.newlevel

import com.pelnoren.chunk.model.room.IEntity
import java.util.ArrayList
import org.json.JSONObject

class LevelEntity(jsonObject: JSONObject?) : IEntity {

    var maxLevel: Long? = 0
    var currentLevel: Long? = 0
    var nextLevelNeedIntegral: Long? = 0
    var toNextLevelAcquiredIntegral: Long? = 0
    var bombBatter: LevelBombBatterEntity? = null
    var levels: ArrayList<LevelLevelsEntity>? = null

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone();
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            maxLevel = optLong("maxLevel")
            currentLevel = optLong("currentLevel")
            nextLevelNeedIntegral = optLong("nextLevelNeedIntegral")
            toNextLevelAcquiredIntegral = optLong("toNextLevelAcquiredIntegral")
            // This is built even when "bombBatter" is absent, so the child keeps its 0 defaults.
            bombBatter = LevelBombBatterEntity(optJSONObject("bombBatter"))
            if (has("levels")) {
                // Inside this block, this is the array, so length and optJSONObject(i) read its
                // elements. A missing or non-array value leaves levels null, and an empty array
                // gives an empty list.
                this.optJSONArray("levels")?.run {
                    levels = arrayListOf()
                    val length = length()
                    for (i in 0 until length) {
                        levels!!.add(LevelLevelsEntity(optJSONObject(i)))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !(currentLevel == null || maxLevel == null
                || nextLevelNeedIntegral == null || toNextLevelAcquiredIntegral == null
                || bombBatter == null || levels == null)
    }
}
