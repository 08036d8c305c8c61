/*
 * Reads a player's userId, nickname and portrait from a JSON object; with a null object userId
 * stays 0 and both strings are null, and validity is left entirely to IMConstant.hasNaturalUserId
 * on the userId.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite

import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBitePlayerEntity(jsonObject: JSONObject?) : IEntity {

    var userId: Int = 0
        private set
    var nickname: String? = null
        private set
    var portrait: String? = null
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
            userId = jsonObject.optInt("userId")
            // optString without a fallback gives an empty string, not null, when the key is
            // missing, so these strings are null only for a null object.
            nickname = jsonObject.optString("nickname")
            portrait = jsonObject.optString("portrait")
        } else {
            userId = 0
            nickname = null
            portrait = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return IMConstant.hasNaturalUserId(userId)
    }
}
