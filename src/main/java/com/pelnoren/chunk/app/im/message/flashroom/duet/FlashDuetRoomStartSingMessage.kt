/*
 * Describes the start of a sung segment: an audio task id, a sing start time and an optional
 * accompaniment window. Builder.build parses the builder's jsonObject when present, and otherwise
 * copies the builder's fields. appendSelfValues writes the same keys the parsing constructor
 * reads, and isValid adds positivity checks on top of the parent's check.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import org.json.JSONException
import org.json.JSONObject

class FlashDuetRoomStartSingMessage : AbsFlashDuetRoomMessage {

    companion object {
        const val VERSION = 1
        const val ACTION = "FLASH_DUET_START_SING"
    }

    val audioTaskId: Int
    val singStartTime: Long
    val accompanyStartTime: Int
    val accompanyEndTime: Int

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json == null) {
            throw JSONException("null json")
        }
        val jContent = json.getJSONObject("content")
        audioTaskId = jContent.getInt("audioTaskId")
        // The id and sing start time are required, since getInt and getLong throw when they are
        // missing, while the accompaniment times use optInt and fall back to 0.
        singStartTime = jContent.getLong("singStartTime")
        accompanyStartTime = jContent.optInt("accompanyStartTime")
        accompanyEndTime = jContent.optInt("accompanyEndTime")
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        audioTaskId = builder.audioTaskId
        singStartTime = builder.singStartTime
        accompanyStartTime = builder.accompanyStartTime
        accompanyEndTime = builder.accompanyEndTime
    }

    override fun appendSelfValues(jsonObject: JSONObject) {
        jsonObject.put("audioTaskId", audioTaskId)
        jsonObject.put("singStartTime", singStartTime)
        // A value of 0 means unset: it is left out here and parsed back as 0 by optInt, so 0
        // round-trips as an absent key.
        if (accompanyStartTime != 0) {
            jsonObject.put("accompanyStartTime", accompanyStartTime)
        }
        if (accompanyEndTime != 0) {
            jsonObject.put("accompanyEndTime", accompanyEndTime)
        }
    }

    override fun isValid(): Boolean {
        // Both required values must be strictly positive; for example, audioTaskId 5 with
        // singStartTime 0 gives false, and any negative id also gives false.
        return super.isValid() && (audioTaskId > 0) && (singStartTime > 0)
    }


    class Builder : AbsFlashDuetRoomMessage.Builder<FlashDuetRoomStartSingMessage, Builder> {
        internal val audioTaskId: Int
        internal val singStartTime: Long
        internal var accompanyStartTime: Int = 0
        internal var accompanyEndTime: Int = 0

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            // These are placeholders that exist only because the vals must be initialised; build
            // takes the jsonObject path here and never reads them.
            audioTaskId = 0
            singStartTime = 0
        }

        constructor(tag: String, audioTaskId: Int, singStartTime: Long) : super(tag, 1) {
            this.audioTaskId = audioTaskId
            this.singStartTime = singStartTime
        }


        fun setAccompanyStartTime(accompanyStartTime: Int): Builder {
            this.accompanyStartTime = accompanyStartTime
            return this
        }

        fun setAccompanyEndTime(accompanyEndTime: Int): Builder {
            this.accompanyEndTime = accompanyEndTime
            return this
        }

        override fun build(): FlashDuetRoomStartSingMessage {
            return if (jsonObject != null) {
                FlashDuetRoomStartSingMessage(minIMVersion, jsonObject)
            } else {
                FlashDuetRoomStartSingMessage(this)
            }
        }

        override fun getSubBuilder(): Builder {
            return this
        }

    }
}
