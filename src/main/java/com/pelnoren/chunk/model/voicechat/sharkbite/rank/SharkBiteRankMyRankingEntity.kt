/*
 * Holds the user's own rank value, gap and position read from JSON, and counts as valid only when
 * all three are non-negative.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.rank

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteRankMyRankingEntity(jsonObject: JSONObject?) : IEntity {

    var rankValue: Int = 0
        private set
    var rankApart: Int = 0
        private set
    var ranking: Int = 0
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            rankValue = jsonObject.optInt("rankValue", -1)
            // A missing rankApart reads as 0 and so passes the check, while a missing rankValue or
            // ranking reads as -1 and fails it; a null object sets all three to -1.
            rankApart = jsonObject.optInt("rankApart", 0)
            ranking = jsonObject.optInt("ranking", -1)
        } else {
            rankValue = -1
            rankApart = -1
            ranking = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return rankValue >= 0 && rankApart >= 0 && ranking >= 0
    }

}
