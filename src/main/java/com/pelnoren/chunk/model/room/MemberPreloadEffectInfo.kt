/*
 * Two integer queue settings that are read from JSON and written back by toJson.
 */
package com.pelnoren.chunk.model.room

import org.json.JSONObject

class MemberPreloadEffectInfo : IEntity {
    var onMicQueue: Int? = 0
    var inMicQueue: Int? = 0

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // A missing key gives 0, and a null jsonObject keeps the default of 0.
            onMicQueue = jsonObject.optInt("onMicQueue")
            inMicQueue = jsonObject.optInt("inMicQueue")
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("onMicQueue", onMicQueue)
        json.put("inMicQueue", inMicQueue)
        return json
    }


    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
