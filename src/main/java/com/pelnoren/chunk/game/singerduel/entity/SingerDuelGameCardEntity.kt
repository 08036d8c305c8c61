/*
 * Reads a card id and type from JSON. A card counts as valid only when its type is non-zero.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 管子里麦上玩家手牌Entity
 */
class SingerDuelGameCardEntity : IEntity {
    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }

    /**牌Id*/
    var cardId: Int = 0
        private set
    /**牌属性*/
    var cardType: Int = 0
        private set

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            cardId = it.optInt("cardId")
            cardType = it.optInt("cardType")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // A missing cardType or null JSON leaves 0, so such a card is rejected. cardId plays no
        // part in validity.
        if (cardType == 0) return false
        return true
    }
}
