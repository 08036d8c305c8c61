/*
 * Carries the message and the explanation text for the charm prompt panel, parsed from JSON at
 * construction.
 */
package com.pelnoren.chunk.model.user.charm

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * Description : 魅力值至尊提示面板
 */
class CharmPanelEntity(jsonObject: JSONObject?) : IEntity {
    var message: String? = null
    var explain: String? = null

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * optString returns an empty string for missing keys, so after non-null JSON is parsed both
     * fields are non-null.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            message = it.optString("message")
            explain = it.optString("explain")
        }
    }

    /**
     * Every panel is accepted, whatever its text.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }

}
