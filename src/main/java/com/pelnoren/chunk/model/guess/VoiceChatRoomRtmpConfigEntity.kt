/*
 * Holds two float stream settings parsed from JSON, which fall back to 2.5 and 0.5.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class VoiceChatRoomRtmpConfigEntity(json: JSONObject?) : IEntity, Cloneable {

    var maxDelay: Float = 2.5f
        get() = field
        private set

    var readCache: Float = 0.5f
        get() = field
        private set

    init {
        initSelf(json)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // optDouble reads a double that is then narrowed to Float. A missing key and a null
            // object both leave 2.5 and 0.5, so the result is the same in those cases.
            maxDelay = it.optDouble("maxDelay", 2.5).toFloat()
            readCache = it.optDouble("readCache", 0.5).toFloat()
        } ?: run {
            maxDelay = 2.5f
            readCache = 0.5f
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

}
