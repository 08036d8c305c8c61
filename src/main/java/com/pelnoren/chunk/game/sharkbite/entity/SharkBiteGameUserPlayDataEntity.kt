/*
 * Holds one player's end-of-game statistics: winner flag, teeth pulled, rounds passed, cards
 * played and a per-card breakdown read as SharkBiteCardEntity records. hasWon is true only when
 * isWinner is 1.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteGameUserPlayDataEntity() : IEntity, Cloneable {

    /**
     * 是否是赢家
     * 1.赢家
     */
    var isWinner: Int = 0
        private set
    /**
     * 拔出的牙齿数量
     */
    var toothNum: Int = 0
        private set
    /**
     * 经过的轮次
     */
    var roundNum: Int = 0
        private set
    /**
     * 用户打出的卡牌
     */
    var playCard: ArrayList<SharkBiteCardEntity>? = null
        private set
    /**
     * 打出的卡牌数量
     */
    var playedCardNum: Int = 0
        private set

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    /**
     * A null object leaves every field at its current value, so a fresh instance keeps the zero
     * and null defaults.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.isWinner = jsonObject.optInt("isWinner")
            this.toothNum = jsonObject.optInt("toothNum")
            this.roundNum = jsonObject.optInt("roundNum")
            // playedCardNum is read directly and is not derived from the size of the breakdown
            // list.
            this.playedCardNum = jsonObject.optInt("playedCardNum")
            // The breakdown comes from "playedCardStatDetail". A missing or empty array gives
            // null; otherwise there is one entity per element, in JSON order.
            jsonObject.optJSONArray("playedCardStatDetail").let { jsonArray ->
                return@let if (jsonArray != null && jsonArray.length() > 0) {
                    val list = ArrayList<SharkBiteCardEntity>()
                    val size = jsonArray.length()
                    repeat(size) { index ->
                        list.add(SharkBiteCardEntity(jsonArray.optJSONObject(index)))
                    }
                    return@let list
                } else {
                    return@let null
                }
            }.let {
                this.playCard = it
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Always true, so this check cannot tell whether any data was present.
        return true
    }

    /**
     * 获取是否为赢家
     */
    fun hasWon(): Boolean = this.isWinner == 1

    public override fun clone(): Any = super<IEntity>.clone()
}
