/*
 * Room message, sent under action VOICE_ROOM_CANCEL_SEAT_APPLY, announcing that a user's seat
 * application was canceled. It carries an apply time, a seat-application count and the canceled
 * user's id. These come either from explicit Builder values or from parsing a "content" object.
 * The Builder chooses the path in build(), which wraps JSON parsing in a try/catch and returns
 * null on any exception.
 */
package com.pelnoren.chunk.app.im.message.guess

import com.pelnoren.chunk.app.im.message.AbsRoomMessage

import org.json.JSONObject

class VoiceChatRoomCancelSeatApplyMessage: AbsRoomMessage {

    companion object {
        const val VERSION = 28
        const val ACTION = "VOICE_ROOM_CANCEL_SEAT_APPLY"
    }

    private val applyTime: Long
    val seatApplyNum: Int

    /**
     * Nullable only on the JSON path: it is null when json or "content" is missing, and 0 when
     * content lacks the key, since optInt defaults to 0. isValid tests only for null.
     */
    val canceledUserId: Int?

    constructor(builder: Builder): super(builder, ACTION, VERSION) {
        applyTime = builder.applyTime
        seatApplyNum = builder.seatApplyNum
        canceledUserId = builder.canceledUserId
    }

    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        val contentJson = json?.optJSONObject("content")
        // Without content, applyTime and seatApplyNum also fall back to 0.
        applyTime = contentJson?.optLong("applyTime") ?: 0L
        seatApplyNum = contentJson?.optInt("seatApplyNum") ?: 0
        canceledUserId = contentJson?.optInt("canceledUserId")
    }

    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            put("applyTime", applyTime)
            put("seatApplyNum", seatApplyNum)
            // A null canceledUserId makes put remove the key, so it is omitted from the output.
            put("canceledUserId", canceledUserId)
        }
    }

    override fun isValid(): Boolean {
        return super.isValid() && canceledUserId != null
    }

    /**
     * Returns the stored applyTime, which is 0 when the message was parsed without content.
     */
    fun getApplyTime(): Long? {
        return applyTime
    }

    class Builder : AbsRoomMessage.Builder<VoiceChatRoomCancelSeatApplyMessage, Builder> {

        internal var applyTime: Long = 0
        internal var seatApplyNum: Int = 0
        /**
         * Non-null here, so only the JSON constructor can leave the message's canceledUserId null.
         */
        internal var canceledUserId: Int = 0

        constructor(applyTime: Long, seatApplyNum: Int, canceledUserId: Int) : super(VERSION) {
            this.applyTime = applyTime
            this.seatApplyNum = seatApplyNum
            this.canceledUserId = canceledUserId
        }

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        /**
         * The result is nullable only because of the JSON branch; the value path always constructs
         * a message.
         */
        override fun build(): VoiceChatRoomCancelSeatApplyMessage? {
            val json = jsonObject
            return if (json != null) {
                try {
                    // Parses with the Builder's minIMVersion; any
                    // parse exception yields a null message instead of crashing.
                    VoiceChatRoomCancelSeatApplyMessage(minIMVersion, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                VoiceChatRoomCancelSeatApplyMessage(this)
            }
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
