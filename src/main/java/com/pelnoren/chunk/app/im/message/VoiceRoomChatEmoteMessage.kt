/*
 * Holds a voice-room emote: the sending user, the emote id, a result file name and a display
 * duration. It is built only by parsing JSON. The Builder has no setters, so build returns null
 * without a JSON object. getLocalEmoteMessage constructs that JSON itself. Nothing is serialized
 * back, because getSubContentJson returns null.
 */
package com.pelnoren.chunk.app.im.message

import org.json.JSONException
import org.json.JSONObject

/**
 * @desc 语音房表情数据消息体
 */
class VoiceRoomChatEmoteMessage : AbsRoomMessage {

    /**
     * These -1 defaults remain only when "content" is absent, so isValid rejects such messages.
     */
    var userId = -1
    var emoteId = -1
    var resultFileName: String? = null
    var duration = 0L

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject) : super(minIMVersion, json) {
        val content = json.optJSONObject("content")

        if (content != null) {
            userId = content.optInt("userId")
            emoteId = content.optInt("emoteId")
            resultFileName = content.optString("resultFileName")
            // 乘以1000换算为毫秒
            duration = content.optLong("duration") * 1000
        }
    }

    override fun isValid(): Boolean {
        // Keys missing from a present "content" read as 0 and pass this check. The base class
        // check is not called.
        return userId > -1 && emoteId > -1
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder : AbsRoomMessage.Builder<VoiceRoomChatEmoteMessage, Builder> {

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        override fun build(): VoiceRoomChatEmoteMessage? {
            if (jsonObject == null) {
                return null
            } else {
                try {
                    return VoiceRoomChatEmoteMessage(minIMVersion, jsonObject!!)
                } catch (e: JSONException) {
                }

            }
            return null
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    companion object {
        const val ACTION = "CHAT_ROOM_EMOTE"
        const val ACTION_2 = "ROOM_EMOTE"
        const val VERSION = 1

        /**
         * 获取本地消息体数据
         */
        fun getLocalEmoteMessage(id: Int): VoiceRoomChatEmoteMessage {
            // The local message uses user 0, minimum version 0 and no duration key. Its duration
            // stays 0, and it is valid for any id of 0 or more.
            val messageJson = JSONObject()
            val contentJson = JSONObject()
            contentJson.put("userId", 0)
            contentJson.put("emoteId", id)
            messageJson.put("content", contentJson)
            return VoiceRoomChatEmoteMessage(0, messageJson)
        }
    }
}
