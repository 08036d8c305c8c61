/*
 * Parses one team member from JSON: user profile, seat, pendant, medal, two 0/1 flags and nested
 * play data. The flags are stored as ints and read through boolean accessors that treat only 1 as
 * true.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SingerDuelGameTeamUserEntity() : IEntity {
    var user: BaseUserEntity? = null
    /** 相当于userId,在游戏中是玩家在team数组中的位置，从数字1开始*/
    var seatNo: Int = 0
    var medal: SimpleMedalWallEntity? = null
    var pendant: String? = null
    /** 是否脱线了 , 1表脱线*/
    private var isRunAway: Int = 0
    fun isRunAway(): Boolean {
        return isRunAway == 1
    }
    /** 是否是大神赛新血 , 1表是新血*/
    private var isSingerDuelBeginner: Int = 0
    fun isSingerDuelBeginner(): Boolean {
        return isSingerDuelBeginner == 1
    }
    var playData: SingerDuelGameTeamUserPlayDataEntity? = null

    constructor(jonsObj: JSONObject?) : this() {
        initSelf(jonsObj)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // user and playData are built even when their keys are missing, so after parsing
            // non-null JSON neither is null; medal is set only when present.
            user = BaseUserEntity(jsonObject.optJSONObject("user"))
            seatNo = jsonObject.optInt("seatNo")
            pendant = jsonObject.optString("pendant")
            isRunAway = jsonObject.optInt("isRunAway")
            // The beginner flag is read from the singerduelTitle key.
            isSingerDuelBeginner = jsonObject.optInt("singerduelTitle")
            playData = SingerDuelGameTeamUserPlayDataEntity(jsonObject.optJSONObject("playData"))
            val medalJson = jsonObject.optJSONObject("medal")
            if (medalJson != null) {
                medal = SimpleMedalWallEntity(medalJson)
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Requires seatNo above 0, so JSON without seatNo fails validation.
        return user != null && seatNo > 0
    }
}
