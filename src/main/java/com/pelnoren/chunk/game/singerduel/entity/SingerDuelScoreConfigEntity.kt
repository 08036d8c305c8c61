/*
 * Parses five float tuning values for scoring from JSON, using -1 as a not-provided marker.
 * assertSelfNonNull treats the config as usable only when all five are zero or above.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SingerDuelScoreConfigEntity(json: JSONObject?) : IEntity {
    /**
     * 允许最大cost门限
     */
    var maxCostThr = 0f
        private set
    /**
     * 多源估计偏差门限比例, cost比例阈值
     */
    var fusionRatio = 0f
        private set

    /**
     * 对准步长 delta seek
     */
    var searchStep = 0f
        private set
    /**
     * 对准范围,seek范围
     */
    var searchDuration = 0f
        private set
    /**
     * 对准阈值
     */
    var decayThr = 0f
        private set

    /**
     * Placed after the property declarations so their zero initializers do not overwrite what
     * initSelf reads.
     */
    init {
        initSelf(json)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // A missing or non-numeric key falls back to -1.0; for example, JSON lacking decayThr
            // parses it as -1, which makes assertSelfNonNull false.
            maxCostThr = jsonObject.optDouble("maxCostThr", -1.0).toFloat()
            fusionRatio = jsonObject.optDouble("fusionRatio", -1.0).toFloat()
            searchStep = jsonObject.optDouble("searchStep", -1.0).toFloat()
            searchDuration = jsonObject.optDouble("searchDuration", -1.0).toFloat()
            decayThr = jsonObject.optDouble("decayThr", -1.0).toFloat()
        } else {
            maxCostThr = -1f
            fusionRatio = -1f
            searchDuration = -1f
            searchStep = -1f
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return maxCostThr >= 0f && fusionRatio >= 0f &&
                searchStep >= 0f && searchDuration >= 0f &&
                decayThr >= 0
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

}
