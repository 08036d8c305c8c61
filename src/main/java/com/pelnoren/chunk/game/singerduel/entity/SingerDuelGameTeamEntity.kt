/*
 * Parses a team's name and its players from JSON, building one SingerDuelGameTeamUserEntity per
 * array entry.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SingerDuelGameTeamEntity() : IEntity {
    var players: Array<SingerDuelGameTeamUserEntity?>? = null
    /** 团队名字 */
    var name: String? = null

    constructor(jonsObj: JSONObject?) : this() {
        initSelf(jonsObj)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            name = jsonObject.optString("name")
            val playersArray = jsonObject.optJSONArray("players")
            // A missing or empty players array leaves players null rather than an empty array.
            if (playersArray != null && playersArray.length() > 0) {
                players = arrayOfNulls(playersArray.length())
                for (i in 0 until playersArray.length()) {
                    // A non-object element gives a null JSONObject, which still yields a player
                    // with default fields, so no slot is left null.
                    players!![i] = SingerDuelGameTeamUserEntity(playersArray.optJSONObject(i))
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }


}
