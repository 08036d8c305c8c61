/*
 * Parses one seat's number and two integer settings from JSON, using 0 for missing keys or a null
 * object.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessDrawSimpleSeatStatusEntity : IEntity {

    var seatNo = 0
        private set
    var isDisplayWork = 0
        private set
    var maxPalettePackage = 0
        private set

    override fun initSelf(jSONObject: JSONObject?) {
        if (null != jSONObject) {
            seatNo = jSONObject.optInt("seatNo")
            isDisplayWork = jSONObject.optInt("isDisplayWork")
            maxPalettePackage = jSONObject.optInt("maxPalettePackage")
        } else {
            seatNo = 0
            isDisplayWork = 0
            maxPalettePackage = 0
        }
    }

    /**
     * A seat counts as valid only with a positive number, so a missing seatNo fails;
     * GuessDrawStatusEntity drops seats that fail this check.
     */
    override fun assertSelfNonNull(): Boolean {
        return seatNo > 0
    }

    override fun clone(): Any {
        return super.clone()
    }

    constructor(jSONObject: JSONObject?) {
        initSelf(jSONObject)
    }
}
