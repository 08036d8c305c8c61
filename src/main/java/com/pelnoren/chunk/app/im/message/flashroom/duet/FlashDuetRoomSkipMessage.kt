/*
 * Carries one audio task id, parsed from a JSON object or taken from a builder. Builder.build uses
 * the parsing constructor whenever the builder holds a jsonObject, and otherwise copies the
 * builder's field; getSubContentJson writes the id under the same "audioTaskId" key that the
 * parser reads from "content".
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONException
import org.json.JSONObject

class FlashDuetRoomSkipMessage: AbsRoomMessage {

    companion object {
        const val VERSION = 1
        const val ACTION = "FLASH_DUET_SKIP"
    }

    val audioTaskId: Int

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json == null) {
            throw JSONException("null json")
        }
        // getJSONObject and getInt throw JSONException when "content" or "audioTaskId" is missing
        // or not convertible, so a payload without an id fails instead of defaulting to 0.
        val jContent = json.getJSONObject("content")
        audioTaskId = jContent.getInt("audioTaskId")
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        audioTaskId = builder.audioTaskId
    }

    override fun getSubContentJson(): JSONObject {
        val subJContent = JSONObject()
        try {
            subJContent.put("audioTaskId", audioTaskId)
        } catch (e: JSONException) {

        }
        return subJContent
    }

    class Builder : AbsRoomMessage.Builder<FlashDuetRoomSkipMessage, Builder> {
        /**
         * Stays 0 on the JSON path, where build parses jsonObject and never reads this field.
         */
        internal var audioTaskId: Int = 0
        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)
        constructor(audioTaskId: Int) : super(1) {
            this.audioTaskId = audioTaskId
        }

        override fun build(): FlashDuetRoomSkipMessage {
            return if (jsonObject != null) {
                FlashDuetRoomSkipMessage(minIMVersion, jsonObject)
            } else {
                FlashDuetRoomSkipMessage(this)
            }
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
