/*
 * Describes the last card played: who played it, its target seat, the card record and a separate
 * card id that defaults to 0. Validity needs the card and the playing seat, but not the target.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteLatestCardEntity() : IEntity, Cloneable {

    /**
     * 出牌的玩家座位号
     */
    var seatIndex: Int = -1
        private set
    /**
     * 目标玩家座位号
     */
    var targetSeatIndex: Int = -1
        private set
    /**
     * 卡牌信息
     */
    var card: SharkBiteCardEntity? = null
        private set
    /**
     * 永恒之椅牌的id，默认为 0
     */
    var neverCardId: Int = 0
        private set

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Seat numbers are 1-based in JSON. seatNo 1 becomes 0, and a missing key becomes -1.
            this.seatIndex = jsonObject.optInt("seatNo") - 1
            this.targetSeatIndex = jsonObject.optInt("targetSeatNo") - 1
            this.card = jsonObject.optJSONObject("card").let {
                return@let if (it != null) SharkBiteCardEntity(it) else null
            }
            // Defaults to 0 when the key is absent.
            this.neverCardId = jsonObject.optInt("neverCardId", 0)
        } else {
            this.seatIndex = -1
            this.targetSeatIndex = -1
            this.card = null
            this.neverCardId = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // targetSeatIndex is not checked, so a missing target (-1) still passes.
        return this.card != null && this.seatIndex > -1
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
