/*
 * Parses a puzzle id and expiry time from JSON once, at construction.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class VoiceChatRoomPuzzleEntity(json: JSONObject?) : IEntity, Cloneable {

    var puzzleId: String = ""
        get() = field
        private set

    var expireTime: Long = -1L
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
        // A missing key and a null object give the same fallbacks, an empty id and an expiry of
        // -1, so callers test those values rather than null.
        jsonObject?.let {
            puzzleId = it.optString("puzzleId","")
            expireTime = it.optLong("expireTime", -1L)
        } ?: run {
            puzzleId = ""
            expireTime = -1L
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

}
