/*
 * Tells the other side whether a client finished preparing resources for an audio task. It carries
 * the task id and a State code, is parsed from content or built through the public Builder, and
 * appendSelfValues writes back the two keys the JSON constructor reads.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import org.json.JSONException
import org.json.JSONObject

/**
 * @brief 客户端通知远端资源准备完成，Duet专用消息
 */
class FlashDuetRoomResourcePreparedMessage : AbsFlashDuetRoomMessage {

    companion object {
        const val VERSION = 1
        const val ACTION = "FLASH_DUET_PREPARED"
    }

    val audioTaskId: Int
    @State
    val state: Int

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (null == json) throw JSONException("null json")
        val contentJson = json.getJSONObject("content")
        audioTaskId = contentJson.getInt("audioTaskId")
        // The temporary local lets the State annotation mark the raw int read from JSON before it
        // is stored.
        @State val stateTemp = contentJson.getInt("state")
        state = stateTemp
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        audioTaskId = builder.audioTaskId
        state = builder.state
    }

    /**
     * True only for STATE_SUCCEED (0); codes 1 and 2, and any other int, read false.
     */
    val isSucceed: Boolean
        get() = state == State.STATE_SUCCEED

    @Throws(JSONException::class)
    override fun appendSelfValues(jsonObject: JSONObject) {
        jsonObject.put("audioTaskId", audioTaskId)
        jsonObject.put("state", state)
    }

    override fun isValid(): Boolean {
        // Validity checks only the tag and a positive task id; state is not compared with the
        // State codes.
        return super.isValid() && audioTaskId > 0
    }

    /**
     * Int codes for state, kept at runtime, marking which ints on fields and parameters belong to
     * this set.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class State {
        companion object {
            const val STATE_SUCCEED = 0//准备成功
            const val STATE_DOWNLOAD_FAILED = 1//下载失败
            const val STATE_RESOURCES_VALID = 2//资源无效
        }
    }


    class Builder : AbsFlashDuetRoomMessage.Builder<FlashDuetRoomResourcePreparedMessage, Builder> {

        internal var audioTaskId: Int = 0
        /**
         * state defaults to 0, the same value as STATE_SUCCEED.
         */
        @State
        internal var state: Int = 0

        internal constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {}

        constructor(tag: String, audioTaskId: Int, @State state: Int) : super(tag, VERSION) {
            this.audioTaskId = audioTaskId
            this.state = state
        }

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): FlashDuetRoomResourcePreparedMessage {
            return if (null != jsonObject) {
                FlashDuetRoomResourcePreparedMessage(minIMVersion, jsonObject)
            } else {
                FlashDuetRoomResourcePreparedMessage(this)
            }
        }

    }

}
