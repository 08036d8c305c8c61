/*
 * Carries the room's pending play mode, seat mode and game resource config as a room message with
 * action VOICE_CHAT_ROOM_PLAY_MODE_PRECHANGED. A message is made in one of two ways: the public
 * Builder constructor takes local values, which build() copies in, or the internal JSON
 * constructor lets build() parse the incoming "content" object. getSubContentJson writes the same
 * three fields back under the same keys that the parser reads.
 */
package com.pelnoren.chunk.app.im.message.guess

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceResponseEntity
import org.json.JSONException
import org.json.JSONObject

/**
 * 游戏模式预变更消息
 */
class VoiceChatRoomPlayModePreChangedMessage : AbsRoomMessage {

    companion object {
        const val ACTION = "VOICE_CHAT_ROOM_PLAY_MODE_PRECHANGED"
        const val VERSION = 1
    }

    var prePlayMode: String? = null //玩法模式
        private set
    var preSeatMode: String? = null //座位模式
        private set
    var resourceConfig: VoiceChatRoomGameResourceConfigEntity? = null //资源配置
        private set

    constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        this.prePlayMode = builder.prePlayMode
        this.preSeatMode = builder.preSeatMode
        this.resourceConfig = builder.resourceConfig
    }

    @Throws(JSONException::class)
    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        // getJSONObject throws JSONException when "content" is missing; a null json skips parsing
        // and leaves every field null.
        val contentJson = json?.getJSONObject("content")
        if (contentJson != null) {
            // optString yields an empty string for an absent key, so a parsed message never has
            // null modes.
            prePlayMode = contentJson.optString("prePlayMode")
            preSeatMode = contentJson.optString("preSeatMode")
            // The resource config is read in the context of the play mode looked up from
            // prePlayMode, so the mode must be parsed first.
            resourceConfig = VoiceChatRoomGameResourceResponseEntity(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(prePlayMode), contentJson.optJSONObject("resourceConfig")).toResourceConfig()
        }
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject {
        val subJson = JSONObject()
        // Putting a null value into a JSONObject removes the key, so a null prePlayMode is simply
        // left out.
        subJson.put("prePlayMode", prePlayMode)
        if (preSeatMode != null) {
            subJson.put("preSeatMode", preSeatMode)
        }
        if (resourceConfig != null) {
            subJson.put("resourceConfig", resourceConfig!!.toJson())
        }
        return subJson
    }

    class Builder : AbsRoomMessage.Builder<VoiceChatRoomPlayModePreChangedMessage, Builder> {
        internal var prePlayMode: String? = null
        internal var preSeatMode: String? = null
        internal var resourceConfig: VoiceChatRoomGameResourceConfigEntity? = null

        /**
         * Fields stay null here because build() takes its values from jsonObject instead.
         */
        internal constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {}

        constructor(prePlayMode: String, preSeatMode: String?, resourceConfig: VoiceChatRoomGameResourceConfigEntity) : super(VERSION) {
            this.prePlayMode = prePlayMode
            this.preSeatMode = preSeatMode
            this.resourceConfig = resourceConfig

        }

        override fun build(): VoiceChatRoomPlayModePreChangedMessage? {
            var message: VoiceChatRoomPlayModePreChangedMessage? = null
            if (jsonObject != null) {
                try {
                    // Any parse failure is swallowed and build() returns null.
                    message = VoiceChatRoomPlayModePreChangedMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                }

            } else {
                message = VoiceChatRoomPlayModePreChangedMessage(this)
            }
            return message
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
