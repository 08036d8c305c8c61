/*
 * Parses a finished game's summary: its id, the winner, both teams, and the sing, play-card,
 * discard and damage statistics. Each nested JSON object or array is handed to its own entity
 * constructor. A null input clears every field. A non-null input overwrites only the keys that are
 * present, so a field whose key is absent keeps its earlier value.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SingerDuelGameResultEntity : IEntity {

    var playId: String? = null
    var winner: String? = null
    var red: SingerDuelGameTeamEntity? = null
    var blue: SingerDuelGameTeamEntity? = null
    var singStat: SingerDuelGameResultSingStatEntity? = null
    var playcardStat: ArrayList<SingerDuelGameResultStatCardEntity>? = null
    var discardStat: ArrayList<SingerDuelGameResultStatCardEntity>? = null
    var damageStat: SingerDuelGameResultDamageStatEntity? = null

    constructor()

    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // org.json's optString returns an empty string for a missing key. assertSelfNonNull
            // then treats that empty string as invalid.
            playId = jsonObject.optString("playId")
            winner = jsonObject.optString("winner")

            // If red, blue, damageStat or singStat is absent, the matching field is left untouched
            // rather than set to null.
            jsonObject.optJSONObject("red")?.let {
                this.red = SingerDuelGameTeamEntity(it)
            }

            jsonObject.optJSONObject("blue")?.let {
                this.blue = SingerDuelGameTeamEntity(it)
            }

            jsonObject.optJSONObject("damageStat")?.let {
                this.damageStat = SingerDuelGameResultDamageStatEntity(it)
            }

            jsonObject.optJSONObject("singStat")?.let {
                this.singStat = SingerDuelGameResultSingStatEntity(it)
            }

            // Each stat list is rebuilt only from a non-empty array. An absent or empty array
            // leaves the previous list in place.
            jsonObject.optJSONArray("playcardStat")?.let {
                if (it.length() > 0) {
                    playcardStat = arrayListOf()
                    for (i in 0 until it.length()) {
                        playcardStat?.add(SingerDuelGameResultStatCardEntity(it.optJSONObject(i)))
                    }
                }
            }

            jsonObject.optJSONArray("discardStat")?.let {
                if (it.length() > 0) {
                    discardStat = arrayListOf()
                    for (i in 0 until it.length()) {
                        discardStat?.add(SingerDuelGameResultStatCardEntity(it.optJSONObject(i)))
                    }
                }
            }
        } else {
            playId = null
            winner = null
            red = null
            blue = null
            singStat = null
            playcardStat = null
            discardStat = null
            damageStat = null
        }
    }

    /**
     * Both playId and winner must be non-empty. The nested stats are not checked.
     */
    override fun assertSelfNonNull(): Boolean {
        return playId?.isNotEmpty() == true && winner?.isNotEmpty() == true
    }
}
