/*
 * Describes one ranking period by its number, count and start and end times, read from JSON.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.rank

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteRankPeriodsEntity(jsonObject: JSONObject?) : IEntity {

    var period: Int = 0
        private set
    var num: Int = 0
        private set
    var startTime: Long = 0
        private set
    var endTime: Long = 0
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * With a JSON object each missing field defaults to 0, which assertSelfNonNull accepts, so
     * only explicit negative values fail; a null object sets all four to -1 and always fails.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            period = jsonObject.optInt("period", 0)
            num = jsonObject.optInt("num", 0)
            startTime = jsonObject.optLong("startTime", 0)
            endTime = jsonObject.optLong("endTime", 0)
        } else {
            period = -1
            num = -1
            startTime = -1
            endTime = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return period >= 0 && num >= 0 && startTime >= 0 && endTime >= 0
    }

}
