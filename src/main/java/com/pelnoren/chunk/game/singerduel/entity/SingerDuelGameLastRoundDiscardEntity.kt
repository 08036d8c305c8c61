/*
 * Describes the cards one seat discarded in the previous round, together with the start and end
 * times of their card animation, parsed from JSON. It is valid only with a seat and both times
 * positive, while the card list may be null.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 上一轮丢牌信息Entity
 */
class SingerDuelGameLastRoundDiscardEntity : IEntity {
    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }
    /**座位号*/
    var seatIndex = 0
        private set
    /**卡片动画开始时间*/
    var cardAnimationStartTime = 0L
        private set
    /**卡片动画结束时间*/
    var cardAnimationEndTime = 0L
        private set
    /**牌信息*/
    var cards: Array<SingerDuelGameCardEntity>? = null
        private set

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // seatNo 2 becomes seatIndex 1, and a missing seatNo gives -1.
            seatIndex = it.optInt("seatNo") - 1
            cardAnimationStartTime = it.optLong("cardAnimationStartTime")
            cardAnimationEndTime = it.optLong("cardAnimationEndTime")
            val jsonCards = it.optJSONArray("cards")
            // Reset before parsing, so an absent or empty array leaves null instead of an earlier
            // list.
            cards = null
            if (jsonCards != null && jsonCards.length() > 0) {
                val temp = ArrayList<SingerDuelGameCardEntity>()
                val size = jsonCards.length()
                for (i in 0 until size) {
                    // Each element is wrapped as it is. A null element yields a card with type 0,
                    // which is kept in the list.
                    val card = SingerDuelGameCardEntity(jsonCards.optJSONObject(i))
                    temp.add(card)
                }
                cards = temp.toTypedArray()
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Both times default to 0 when absent. Null JSON leaves seatIndex at 0 but both times at
        // 0, so it fails here. The cards are not validated.
        return seatIndex >= 0 && cardAnimationStartTime > 0 && cardAnimationEndTime > 0
    }
}
