/*
 * Notice that a duet room was destroyed, giving the play mode, the reason string, the leaving
 * user, the time and an optional result. Every field is read in init from content, since the only
 * Builder constructor is internal and takes JSON. The message adds no fields of its own when
 * serialized.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import org.json.JSONException
import org.json.JSONObject

/**
 *  Description  : 房间销毁通知
 */
class FlashDuetRoomRoomDestroyMessage private constructor(minIMVersion: Int, json: JSONObject?) :
        AbsRoomMessage(minIMVersion, json) {

    companion object {
        const val VERSION = 1
        const val ACTION = "FLASHDUET_ROOM_DESTROY"
    }

    val playMode: FlashDuetRoomConfig.PlayMode
    @FlashDuetRoomConfig.RoomDestroyReason
    val destroyReason: String
    val leaveUserId: Int
    val destroyTime: Long
    val result: FlashDuetResultEntity?

    init {
        if (null == json) throw JSONException("null json")
        val contentJson = json.getJSONObject("content")
        playMode = FlashDuetRoomConfig.PlayMode.parse(contentJson.getString("playMode"))
        // The annotated temporary marks the raw string as a RoomDestroyReason value before it is
        // stored.
        @FlashDuetRoomConfig.RoomDestroyReason val tempDestroyReason = contentJson.getString("destroyReason")
        destroyReason = tempDestroyReason
        leaveUserId = contentJson.getInt("leaveUserId")
        destroyTime = contentJson.getLong("destroyTime")
        // result stays null unless content has a result key; when the key exists,
        // FlashDuetResultEntity is given the whole content object.
        if (contentJson.has("result")) {
            result = FlashDuetResultEntity(contentJson)
        } else {
            result = null
        }
    }

    override fun isValid(): Boolean {
        // Validity only rejects PlayMode.None; the reason, user, time and result are not checked
        // here.
        return super.isValid() && playMode != FlashDuetRoomConfig.PlayMode.None
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder internal constructor(minVersion: Int, json: JSONObject?) : AbsRoomMessage.Builder<FlashDuetRoomRoomDestroyMessage, Builder>(minVersion, json) {

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): FlashDuetRoomRoomDestroyMessage {
            return FlashDuetRoomRoomDestroyMessage(minIMVersion, jsonObject)
        }

    }

}
