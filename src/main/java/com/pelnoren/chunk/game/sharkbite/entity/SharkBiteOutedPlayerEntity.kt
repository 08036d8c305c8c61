/*
 * Records an out player's seat and final counters. It can be built from JSON, where seats are
 * 1-based and absent counters read -1, or directly from values. Validity requires all four fields
 * to be zero or more.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteOutedPlayerEntity : IEntity, Cloneable {

    /**
     * 座位号
     */
    var seatIndex: Int = 0
        private set
    /**
     * 轮次编号
     * 若无则是 -1
     */
    var roundNum: Int = 0
        private set
    /**
     * 牙齿数量
     * 若无则是 -1
     */
    var toothNum: Int = 0
        private set
    /**
     * 卡牌数量
     * 若无则是 -1
     */
    var playedCardNum: Int = 0
        private set

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * Values are stored exactly as given, with no 1-based seat conversion and no validation.
     */
    constructor(seatIndex: Int, roundNum: Int, teethCount: Int, cardCount: Int) {
        this.seatIndex = seatIndex
        this.roundNum = roundNum
        this.toothNum = teethCount
        this.playedCardNum = cardCount
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // A missing seatNo defaults to 0 and becomes -1; seatNo 2 becomes 1.
            this.seatIndex = jsonObject.optInt("seatNo", 0) - 1
            // -1 marks a counter that is absent from the JSON.
            this.roundNum = jsonObject.optInt("roundNum", -1)
            this.toothNum = jsonObject.optInt("toothNum", -1)
            this.playedCardNum = jsonObject.optInt("playedCardNum", -1)
        } else {
            this.seatIndex = -1
            this.roundNum = -1
            this.toothNum = -1
            this.playedCardNum = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Any absent key or null input fails this check, while a real count of zero still passes.
        return this.seatIndex >= 0 && this.roundNum >= 0 && this.toothNum >= 0 && this.playedCardNum >= 0
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
