/*
 * Notice that the room's play mode changed, handled only as a received message. The only Builder
 * constructor is internal and takes JSON, so the message is always parsed from content and adds no
 * fields of its own when serialized.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * @brief 房间玩法模式变更通知
 */
class FlashDuetRoomPlayModeChangedMessage private constructor(minIMVersion: Int, json: JSONObject?) :
        AbsRoomMessage(minIMVersion, json) {

    companion object {
        const val VERSION = 1
        const val ACTION = "FLASHDUET_ROOM_PLAY_MODE"
    }

    val playMode: FlashDuetRoomConfig.PlayMode

    init {
        if (null == json) throw JSONException("null json")
        val contentJson = json.getJSONObject("content")
        // The playMode string is turned into the PlayMode enum; getString throws if the key is
        // absent.
        playMode = FlashDuetRoomConfig.PlayMode.parse(contentJson.getString("playMode"))
    }

    override fun isValid(): Boolean {
        // A parsed mode of PlayMode.None makes the message invalid.
        return super.isValid() && playMode != FlashDuetRoomConfig.PlayMode.None
    }

    override fun getSubContentJson(): JSONObject? {
        // Returning null adds no sub content, which fits a message that is only ever read.
        return null
    }

    class Builder internal constructor(minVersion: Int, json: JSONObject?) : AbsRoomMessage.Builder<FlashDuetRoomPlayModeChangedMessage, Builder>(minVersion, json) {

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): FlashDuetRoomPlayModeChangedMessage {
            return FlashDuetRoomPlayModeChangedMessage(minIMVersion, jsonObject)
        }

    }

}
