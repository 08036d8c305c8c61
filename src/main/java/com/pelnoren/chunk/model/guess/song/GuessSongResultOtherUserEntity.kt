/*
 * Parses the score and correct-answer text for a team's grouped "other" players, using -1 to mark
 * a missing score.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessSongResultOtherUserEntity(jsonObject: JSONObject?) : IEntity {
    var score: Int = 0
    var correctNum: String? = null

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject != null){
            score = jsonObject.optInt("score", -1)
            correctNum = jsonObject.optString("correctNum")
        }
    }

    /**
     * With null input the score stays at its initial 0, so this check passes.
     */
    override fun assertSelfNonNull(): Boolean {
        return score != -1
    }

}
