/*
 * Parses which seat is looking at a card and that seat's state from JSON. Null JSON sets seatIndex
 * to -1 and seatStatus to 1, and only seatIndex decides validity.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 看牌人人和游戏状态Entity
 */
class SingerDuelGameExamineCardSeatStatusEntity : IEntity {

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**座位号*/
    var seatIndex = 0
        private set
    /**人和状态*/
    @SingerDuelConfig.ExamineCardSeatStatus
    var seatStatus: Int = 0
        private set

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // seatNo is one-based: seatNo 1 gives index 0, and a missing seatNo gives -1.
            seatIndex = it.optInt("seatNo") - 1
            seatStatus = it.optInt("state")
        } ?: let {
            seatIndex = -1
            seatStatus = 1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Any non-negative seat passes, whatever its status.
        return seatIndex >= 0
    }

}
