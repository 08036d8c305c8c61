/*
 * Parses one level entry from JSON into its number and a list of LevelPrivilegeInfoEntity, built
 * element by element.
 */
package com.pelnoren.chunk.model.user.level.newlevel

import com.pelnoren.chunk.model.room.IEntity
import java.util.ArrayList
import org.json.JSONObject

class LevelLevelsEntity(jsonObject: JSONObject?) : IEntity {

    var level: Long? = 0
    var privilegeInfo: ArrayList<LevelPrivilegeInfoEntity>? = null

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone();
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            level = optLong("level")
            if (has("privilegeInfo")) {
                // privilegeInfo stays null when the key is missing or not an array, which makes
                // assertSelfNonNull false. An element that isn't an object is still added, built
                // from null.
                this.optJSONArray("privilegeInfo")?.run {
                    privilegeInfo = arrayListOf()
                    val length = length()
                    for (i in 0 until length) {
                        privilegeInfo!!.add(LevelPrivilegeInfoEntity(optJSONObject(i)))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !(level == null || privilegeInfo == null)
    }


}
