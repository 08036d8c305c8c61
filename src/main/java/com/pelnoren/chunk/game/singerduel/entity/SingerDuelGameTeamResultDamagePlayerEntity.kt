/*
 * Parses one player's seat number and the list of per-player damage stats from a JSON message.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity
import java.util.ArrayList
import org.json.JSONObject

/**
 * 个人演唱时的血量状态
 */
class SingerDuelGameTeamResultDamagePlayerEntity() : IEntity {
    // 队伍id
    var team: Int = 0
    /** 相当于userId,在游戏中是玩家在team数组中的位置，从数字1开始*/
    var seatNo: Int = 0
    /** PK的信息广播 */
    var stats: ArrayList<SingerDuelGameTeamUserPlayDamageEntity>? = null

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
            val statsArray = jsonObject.optJSONArray("stats")
            // stats stays null when the array is missing or empty, so null, not an empty list,
            // means no stats.
            if (statsArray != null) {
                if (statsArray.length() > 0) {
                    stats = ArrayList()
                    for (i in 0 until statsArray.length()) {
                        // Each element becomes a damage entity; a non-object element yields one
                        // with seatNo 0, hp 0 and isOuted false.
                        stats?.add(SingerDuelGameTeamUserPlayDamageEntity(statsArray.optJSONObject(i)))
                    }
                }
            }
        }
    }

    /**
     * Always reports valid, so no parsed field is checked.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
