/*
 * Holds one card's count and type for the result statistics. It is filled once in the constructor
 * and is read-only from outside the class.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SingerDuelGameResultStatCardEntity(jsonObject: JSONObject?) : IEntity {

    var num = 0
        private set
    var cardType = 0
        /**
         * A missing cardType reads as 0, and assertSelfNonNull rejects it.
         */
        private set

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone() 
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            num = jsonObject.optInt("num")
            cardType = jsonObject.optInt("cardType")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return cardType != 0
    }
}
