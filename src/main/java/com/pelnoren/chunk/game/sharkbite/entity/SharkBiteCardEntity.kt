/*
 * Parses one card record (id, type and count) from JSON. A null object leaves the id and count at
 * 0 and the type null.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteCardEntity(jsonObject: JSONObject?) : IEntity, Cloneable {

    var cardId: Int = 0
        private set
    var cardType: String? = null
        private set
    var num: Int = 0
        private set

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.cardId = jsonObject.optInt("cardId")
            this.num = jsonObject.optInt("num")
            // optString yields an empty string rather than null for a missing key, so cardType is
            // non-null whenever a JSON object was given.
            this.cardType = jsonObject.optString("cardType")
        } else {
            this.cardId = 0
            this.num = 0
            this.cardType = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Because of that, this check fails only after parsing null input.
        return this.cardType != null
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
