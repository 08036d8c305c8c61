/*
 * Ranking period state: the current period number, a last update time and a list of period
 * entries, all filled from JSON by initSelf.
 */
package com.pelnoren.chunk.model.room

import com.pelnoren.chunk.model.guess.ranking.GuessRankingPeriodsEntity

import org.json.JSONObject

class RankingPeriodEntity : IEntity {
    var currentPeriod = 1
    var lastUpdateTime = 0L
    var periods: ArrayList<GuessRankingPeriodsEntity>? = null

    constructor() {
    }

    override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    /**
     * A null jsonObject keeps currentPeriod at 1 and periods null; a missing currentPeriod
     * also gives 1.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            currentPeriod = jsonObject.optInt("currentPeriod", 1)
            // A missing key gives 0L.
            lastUpdateTime = jsonObject.optLong("lastUpdateTime")
            val periodsJson = jsonObject.optJSONArray("periods")
            // Any non-null jsonObject yields a non-null list, which is empty when periods is
            // missing or empty.
            periods = arrayListOf()
            if (periodsJson != null && periodsJson.length() > 0) {
                val len = periodsJson.length()
                for (i in 0 until len) {
                    val obj = periodsJson.optJSONObject(i)
                    // Entries that are not JSON objects are skipped, so [{...}, null, {...}]
                    // yields two periods.
                    if (obj != null) {
                        periods?.add(GuessRankingPeriodsEntity(obj))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
