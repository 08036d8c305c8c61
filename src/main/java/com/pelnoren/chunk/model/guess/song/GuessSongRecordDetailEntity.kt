/*
 * Parses one game record: both scores, the winner, an MVP id, and the red and blue team
 * breakdowns. Each team entity takes its score from the record's top-level score, which overwrites
 * the team's own "score" key.
 */
package com.pelnoren.chunk.model.guess.song

import android.text.TextUtils

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessSongRecordDetailEntity(contentJson: JSONObject?) : IEntity {

    var playId: String? = null; private set
    var redScore: Int = 0; private set
    var blueScore: Int = 0; private set
    private var winnerValue: String? = null
    var mvpUserId: Int = 0; private set
    private var redTeamValue: GuessSongResultTeamEntity? = null
    private var blueTeamValue: GuessSongResultTeamEntity? = null

    val winner: String
        get() = winnerValue ?: ""
    /**
     * When nothing was parsed, each read builds a fresh empty team entity (score 0, no users), so
     * changes made to it are not kept.
     */
    val redTeamEntity: GuessSongResultTeamEntity
        get() = redTeamValue ?: GuessSongResultTeamEntity(null)
    val blueTeamEntity: GuessSongResultTeamEntity
        get() = blueTeamValue ?: GuessSongResultTeamEntity(null)

    init {
        initSelf(contentJson)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject != null){
            playId = jsonObject.optString("playId")
            // Missing scores become -1; for example, {"redScore":3} gives red 3 and blue -1, and
            // these values are then copied into the team entities.
            redScore = jsonObject.optInt("redScore", -1)
            blueScore = jsonObject.optInt("blueScore", -1)
            winnerValue = jsonObject.optString("winner")
            mvpUserId = jsonObject.optInt("mvpUserId")
            redTeamValue = GuessSongResultTeamEntity(jsonObject.optJSONObject("red")).apply { score = redScore }
            blueTeamValue = GuessSongResultTeamEntity(jsonObject.optJSONObject("blue")).apply { score = blueScore }
        }
    }

    /**
     * optString returns an empty string for a missing playId, so a record without one fails this
     * check.
     */
    override fun assertSelfNonNull(): Boolean {
        return !TextUtils.isEmpty(playId)
    }
}
