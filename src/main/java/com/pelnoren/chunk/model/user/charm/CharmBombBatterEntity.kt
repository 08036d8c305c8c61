/*
 * Holds the three charm overflow counters, bronze, sliver and gold, parsed from JSON while the
 * object is constructed.
 */
package com.pelnoren.chunk.model.user.charm

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * Description : 爆表
 */
class CharmBombBatterEntity(jsonObject: JSONObject?) : IEntity {

    var bronze: Int? = 0
    var sliver: Int? = 0
    var gold: Int? = 0

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * optInt yields 0 for missing or non-numeric keys, so after a non-null object is parsed the
     * counters read 0 instead of null.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            bronze = it.optInt("bronze")
            sliver = it.optInt("sliver")
            gold = it.optInt("gold")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // True only when bronze, sliver and gold are all set.
        return bronze != null && sliver != null && gold != null
    }
}
