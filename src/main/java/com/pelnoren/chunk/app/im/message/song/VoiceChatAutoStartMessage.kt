/*
 * Reads a room message whose JSON "content" object carries autoStartTime, and builds it from raw
 * JSON through its Builder; it adds no sub-content of its own.
 */
package com.pelnoren.chunk.app.im.message.song

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONObject

/**
 * 指令：{$ACTION}
 */
class VoiceChatAutoStartMessage(minVersion: Int, json: JSONObject?) : AbsRoomMessage(minVersion, json) {



    var autoStartTime : Long = 0

    init {
        json?.run {
            val content=optJSONObject("content")
            // A missing "content" object or key leaves autoStartTime at 0.
            autoStartTime=content?.optLong("autoStartTime")?:0
        }
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder(minVersion: Int, jsonObject: JSONObject?) : AbsRoomMessage.Builder<VoiceChatAutoStartMessage, VoiceChatAutoStartMessage.Builder>(minVersion, jsonObject) {

        override fun build(): VoiceChatAutoStartMessage? {
            // Any exception thrown while parsing is swallowed, so build returns null instead of
            // failing.
            try {
                return VoiceChatAutoStartMessage(minIMVersion, jsonObject)
            } catch (e: Exception) {
            }

            return null
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    companion object {
        const val ACTION = "CHAT_ROOM_AUTO_START"
    }
}
