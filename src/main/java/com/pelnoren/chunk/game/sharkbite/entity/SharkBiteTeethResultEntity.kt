/*
 * Parses one tooth result from JSON into a position plus a card and a tooth animation entity. Each
 * entity is built only when its JSON object is present. A null object resets position to 0 and
 * both entities to null.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteTeethResultEntity(jonsObj: JSONObject?) : IEntity {
    var position = 0
        private set
    var card: SharkBiteCardEntity? = null
        private set
    var toothAnimation: SharkBiteAnimationEntity? = null
        private set

    init {
        initSelf(jonsObj)
    }

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // A missing position defaults to 0, the same value as a real position 0.
            position = jsonObject.optInt("position")
            val card = jsonObject.optJSONObject("card")
            this.card = card?.let { SharkBiteCardEntity(it) }
            val toothAnimation = jsonObject.optJSONObject("toothAnimation")
            this.toothAnimation = toothAnimation?.let { SharkBiteAnimationEntity(it) }
        } ?:kotlin.run{
            position = 0
            card = null
            toothAnimation = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
