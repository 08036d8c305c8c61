/*
 * Parses a player's end-of-game play data, the MVP flag, successNum and damageTotal, each left at
 * 0 when its key is missing or the JSON is null.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SingerDuelGameTeamUserPlayDataEntity() : IEntity {
    /** 是否是mvp */
    private var isMvp: Int = 0
    fun isMvp(): Boolean {
        // Only 1 counts as MVP; 0 or any other value is false.
        return isMvp == 1
    }
    var successNum: Int = 0
    var damageTotal: Int = 0

    constructor(jonsObj: JSONObject?) : this() {
        initSelf(jonsObj)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            isMvp = jsonObject.optInt("isMvp")
            successNum = jsonObject.optInt("successNum")
            damageTotal = jsonObject.optInt("damageTotal")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Always valid; no field is checked.
        return true
    }
}
