/*
 * Parses a ranking page response: the current period, update time, explanation URL, the list of
 * periods, the ranking rows and the caller's own ranking. Periods and rows are built entity by
 * entity and kept only if each passes its own check, and myRanking is null unless it validates.
 * The period the caller asked for comes through the constructor and, when absent, is taken from
 * the first parsed period. The response is valid only with a request period, a non-negative
 * currentPeriod and a positive lastUpdateTime.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.rank

import com.pelnoren.chunk.model.room.IEntity

import java.util.ArrayList

import org.json.JSONObject

class SharkBiteRankResponseEntity(requestPeriod: SharkBiteRankPeriodsEntity?, jsonObject: JSONObject?) : IEntity {

    /**
     * This property initializer runs before the init block, so the constructor's period is already
     * set when initSelf checks it for the fallback.
     */
    var requestPeriod: SharkBiteRankPeriodsEntity? = requestPeriod
        private set
    var currentPeriod: Int = 0
        private set
    var lastUpdateTime: Long = 0
        private set
    var explainUrl: String? = null
        private set
    var periods: Array<SharkBiteRankPeriodsEntity>? = null
        private set
    var rankings: List<SharkBiteRankRankingEntity>? = null
        private set
    var myRanking: SharkBiteRankMyRankingEntity? = null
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
            currentPeriod = jsonObject.optInt("currentPeriod", -1)
            lastUpdateTime = jsonObject.optLong("lastUpdateTime", -1)
            explainUrl = jsonObject.optString("explainUrl", "")
            periods = jsonObject.optJSONArray("periods").let {
                if (it != null && it.length() > 0) {
                    ArrayList<SharkBiteRankPeriodsEntity>().apply {
                        val length = it.length()
                        for (i in 0 until length) {
                            val itemObj = it.optJSONObject(i)
                            val item = SharkBiteRankPeriodsEntity(itemObj)
                            if (item.assertSelfNonNull()) {
                                this.add(item)
                            }
                        }
                    }
                } else {
                    null
                }
            }.let {
                // An empty or all-invalid periods array ends as null, which leaves no first period
                // for the fallback below.
                if (it == null || it.isEmpty()) {
                    null
                } else {
                    it.toTypedArray()
                }
            }
            // Unlike periods, this list is not turned into null when every row fails, so it can
            // end up as an empty list.
            rankings = jsonObject.optJSONArray("ranks").let {
                if (it != null && it.length() > 0) {
                    ArrayList<SharkBiteRankRankingEntity>().apply {
                        val length = it.length()
                        for (i in 0 until length) {
                            val itemObj = it.optJSONObject(i)
                            val item = SharkBiteRankRankingEntity(itemObj)
                            if (item.assertSelfNonNull()) {
                                this.add(item)
                            }
                        }
                    }
                } else {
                    null
                }
            }
            myRanking = jsonObject.optJSONObject("me").let {
                SharkBiteRankMyRankingEntity(it)
            }.let {
                if (it.assertSelfNonNull()) {
                    it
                } else {
                    null
                }
            }
            // Without a requested period, fall back to the first one returned
            if (this.requestPeriod == null) {
                requestPeriod = this.periods?.firstOrNull()
            }
        } else {
            // A null object also clears any period passed to the constructor, so the response then
            // fails assertSelfNonNull.
            requestPeriod = null
            currentPeriod = -1
            lastUpdateTime = -1
            explainUrl = null
            periods = null
            rankings = null
            myRanking = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // lastUpdateTime must be strictly above 0, so 0 fails here even though a currentPeriod of
        // 0 passes.
        return this.requestPeriod != null && currentPeriod >= 0 && lastUpdateTime > 0
    }
}
