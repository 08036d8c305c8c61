/*
 * Holds one card with the seat that owns it and the seat being looked at, parsed from JSON with
 * one-based seat numbers shifted to zero-based. Null JSON resets all fields to empty markers.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 管子里麦上玩家手牌Entity
 */
class SingerDuelGameCardDetailEntity : IEntity {
    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }

    /**牌对象*/
    var card: SingerDuelGameCardEntity? = null

    /**座位号*/
    var seatIndex: Int = 0
    /**被看牌座位号*/
    var targetSeatIndex: Int = 0

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // A card object is created even when the card key is missing. Its own validation then
            // fails, and that fails this entity too.
            card = SingerDuelGameCardEntity(it.optJSONObject("card"))
            seatIndex = it.optInt("seatNo") - 1
            targetSeatIndex = it.optInt("targetSeatNo") - 1
        } ?: run {
            card = null
            // -1 marks no seat and makes assertSelfNonNull fail.
            seatIndex = -1
            targetSeatIndex = -1
        }
    }

    /**
     * Requires a valid card and a non-negative seatIndex. targetSeatIndex is not checked.
     */
    override fun assertSelfNonNull(): Boolean {
        if (card == null) return false
        if (card?.assertSelfNonNull() != true) return false
        if (seatIndex < 0) return false
        return true
    }

}
