/*
 * Holds four singing counters for the game result. A missing key reads as 0, and a null input
 * keeps the previous values.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SingerDuelGameResultSingStatEntity : IEntity {

    var singNum = 0
    var successNum = 0
    var fullScoreNum = 0
    var lowScoreNum = 0

    constructor()

    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }

    override fun clone(): Any {
        return super.clone() 
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            singNum = jsonObject.optInt("singNum")
            successNum = jsonObject.optInt("successNum")
            fullScoreNum = jsonObject.optInt("fullScoreNum")
            lowScoreNum = jsonObject.optInt("lowScoreNum")
        }
    }

    /**
     * Always true, so all-zero counts are accepted.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
