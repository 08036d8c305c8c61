/*
 * Reads the draw-and-guess game settings from JSON into read-only properties. A null JSON object
 * nulls the list and the four counters so that assertSelfNonNull reports false. Any non-null
 * object passes that check, since optInt turns missing keys into 0.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessDrawGameConfigEntity : IEntity {

    var drawGuessTips: MutableList<String>? = null
        private set
    var paletteSyncMaxDuration: Int? = 0
        private set
    var trickTipsNum: Int? = 0
        private set
    var voteTipsNum: Int? = 0
        private set
    var publishGlossaryTipsNum: Int? = 0
        private set
    @get:JvmName("isDisplayCar")
    var displayCar: Boolean = false
        private set

    override fun initSelf(jSONObject: JSONObject?) {
        if (null != jSONObject) {
            // A fresh list on every call keeps a repeated initSelf from appending tips to the
            // previous ones.
            drawGuessTips = arrayListOf()

            // A missing or empty drawguessTips array leaves the list empty rather than null.
            jSONObject.optJSONArray("drawguessTips")?.let { array ->
                if (array.length() > 0) {
                    for (i in 0 until array.length()) {
                        val tips = array.optString(i)
                        drawGuessTips?.add(tips)
                    }
                }
            }
            paletteSyncMaxDuration = jSONObject.optInt("paletteSyncMaxDuration")
            trickTipsNum = jSONObject.optInt("trickTipsNum")
            voteTipsNum = jSONObject.optInt("voteTipsNum")
            publishGlossaryTipsNum = jSONObject.optInt("publishGlossaryTipsNum")
            // Only the integer 1 switches the flag on; 0, 2 or a missing key leave it false.
            displayCar = 1 == jSONObject.optInt("displayCar")
        } else {
            drawGuessTips = null
            paletteSyncMaxDuration = null
            trickTipsNum = null
            voteTipsNum = null
            publishGlossaryTipsNum = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return drawGuessTips != null && paletteSyncMaxDuration != null && trickTipsNum != null && voteTipsNum != null && publishGlossaryTipsNum != null
    }

    override fun clone(): Any {
        return super.clone()
    }

    constructor(jSONObject: JSONObject?) {
        initSelf(jSONObject)
    }


}
