/*
 * Holds one duel player's state as parsed from a JSON object. The JSON object fills the fields
 * through initSelf, and assertSelfNonNull then says whether the player is usable. If the input is
 * null, every field keeps its current value.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SingerDuelGamePlayerEntity : IEntity {


    var userId = 0
    /**
     * Stored zero-based; -1 means no seat, and assertSelfNonNull rejects it.
     */
    var seatIndex = -1
    var hpTotal = 0
    var hp = 0
    var cards: Array<SingerDuelGameCardEntity>? = null
    var isDieout = 0

    constructor()

    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }

    override fun clone(): Any {
        return super.clone() 
    }

    override fun initSelf(jonsObj: JSONObject?) {
        if (jonsObj != null) {
            userId = jonsObj.optInt("userId")
            // The JSON seatNo is one-based, so seatNo 3 becomes index 2. A missing seatNo reads as
            // 0 and becomes -1.
            seatIndex = jonsObj.optInt("seatNo") - 1
            hp = jonsObj.optInt("hp")
            hpTotal = jonsObj.optInt("hpTotal")
            isDieout = jonsObj.optInt("isOuted")

            // cards stays null when the array is missing or empty.
            jonsObj.optJSONArray("cards")?.let {
                if (it.length() > 0) {
                    val entities = mutableListOf<SingerDuelGameCardEntity>()
                    for (i in 0 until it.length()) {
                        entities.add(SingerDuelGameCardEntity(it.optJSONObject(i)))
                    }
                    cards = entities.toTypedArray()
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return userId != 0 && seatIndex >= 0 && hpTotal > 0
    }
}
