/*
 * Parses a game status with a play id, a round number and a seat list from JSON. initSelf keeps
 * only the seats whose own check passes and leaves seats null if none remain. assertSelfNonNull
 * then needs a non-empty playId, a round of at least 1 and at least one seat.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessDrawStatusEntity : IEntity {

    var playId: String? = null
        private set
    var round = 0
        private set
    var seats: Array<GuessDrawSimpleSeatStatusEntity>? = null
        private set

    override fun initSelf(jSONObject: JSONObject?) {
        if (null != jSONObject) {
            playId = jSONObject.optString("playId", "")
            round = jSONObject.optInt("round")
            // Cleared first so seats from a previous parse never survive; for seat numbers 0 and
            // 3, only seat 3 is kept.
            seats = null

            val array = jSONObject.optJSONArray("seats")
            if (null != array && array.length() > 0) {
                val seatList = arrayListOf<GuessDrawSimpleSeatStatusEntity>()
                for (i in 0 until array.length()) {
                    val seat = GuessDrawSimpleSeatStatusEntity(array.optJSONObject(i))
                    if (seat.assertSelfNonNull()) {
                        seatList.add(seat)
                    }
                }
                if(seatList.isNotEmpty()){
                    seats = seatList.toTypedArray()
                }
            }
        } else {
            playId = null
            round = 0
            seats = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !(playId.isNullOrEmpty()  || round <= 0 || seats.isNullOrEmpty())
    }

    override fun clone(): Any {
        return super.clone()
    }

    constructor(jSONObject: JSONObject?) {
        initSelf(jSONObject)
    }


}
