/*
 * Parses the room-lock notice from the message's "content" object, and the message is valid only
 * with a non-empty notice. It contributes no sub-content JSON, and its Builder builds it again
 * from the same JSON.
 */
package com.pelnoren.chunk.app.im.message.c2c

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONObject

class ActivityRoomLockedMessage (minIMVersion: Int, json: JSONObject) : AbsRoomMessage(minIMVersion, json) {
    val notice: String

    override fun isValid(): Boolean {
        return super.isValid() && notice.isNotEmpty()
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder(minIMVersion: Int, json: JSONObject) :
        AbsRoomMessage.Builder<ActivityRoomLockedMessage, Builder>(minIMVersion, json) {
        override fun build(): ActivityRoomLockedMessage {
            return ActivityRoomLockedMessage(minIMVersion, jsonObject)
        }

        override fun getSubBuilder(): Builder = this
    }

    companion object {
        const val ACTION = "ACTIVITY_ROOM_LOCK"
    }

    /**
     * Runs after the superclass constructor; getJSONObject and getString throw JSONException when
     * content or notice is missing.
     */
    init {
        val jo = json.getJSONObject("content")
        notice = jo.getString("notice")
    }
}
