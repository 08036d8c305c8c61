/*
 * Parses a set of shark teeth from JSON into available and disabled int arrays plus a bitten
 * count. Empty or missing arrays are stored as null, a missing count becomes 0, and a null object
 * resets all three fields.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteTeethEntity(jonsObj: JSONObject?) : IEntity {
    var available: IntArray? = null
        private set
    var disabled: IntArray? = null
        private set
    /**
     * Unlike the two arrays, bittenNum can be set from outside.
     */
    var bittenNum = 0

    init {
        initSelf(jonsObj)
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }


    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            val available = jsonObject.optJSONArray("available")
            this.available = available?.takeIf { it.length() > 0 }?.let { IntArray(it.length()) { index -> it.optInt(index) } }

            val disabled = jsonObject.optJSONArray("disabled")
            this.disabled = disabled?.takeIf { it.length() > 0 }?.let { IntArray(it.length()) { index -> it.optInt(index) } }

            bittenNum = jsonObject.optInt("bittenNum")
        } ?: kotlin.run {
            available = null
            disabled = null
            bittenNum = 0
        }
    }
}
