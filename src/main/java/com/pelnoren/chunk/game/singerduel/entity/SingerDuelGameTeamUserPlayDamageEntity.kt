/*
 * Parses one player's damage snapshot: seat, hp and whether the player is out.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SingerDuelGameTeamUserPlayDamageEntity() : IEntity {

    /** 玩家id */
    var seatNo: Int = 0
    /** 0表示未阵亡，1表示已阵亡 */
    private var outed: Int = -1
    val isOuted: Boolean
        get() {
            return outed == 1
        }
    /** hp值 */
    var hp: Int = 0

    constructor(jonsObj: JSONObject?) : this() {
        initSelf(jonsObj)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            seatNo = jsonObject.optInt("seatNo")
            hp = jsonObject.optInt("hp")
            outed = jsonObject.optInt("isOuted")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Always valid; no field is checked.
        return true
    }
}
