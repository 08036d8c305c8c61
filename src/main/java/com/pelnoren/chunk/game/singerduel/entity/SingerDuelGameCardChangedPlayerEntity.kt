/*
 * Parses one shuffle-status update from JSON, turning the one-based seatNo into a zero-based
 * seatIndex and reading status with 0 as its default.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 换牌详情Entity
 */
class SingerDuelGameCardChangedPlayerEntity : IEntity {
    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }

    /**换牌状态*/
    @SingerDuelConfig.ShuffleStatus
    var shuffleStatus = 0
        private set
    /**换牌座位号*/
    var seatIndex = 0
        private set

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // seatNo 3 becomes seatIndex 2, and a missing seatNo gives -1, which assertSelfNonNull
            // rejects. With null JSON nothing is assigned, so seatIndex keeps 0.
            seatIndex = it.optInt("seatNo") - 1
            shuffleStatus = it.optInt("status", 0)
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return seatIndex >= 0
    }
}
