/*
 * Carries a voice-room match state update under the action MSG_ROOM_MATCH_STATE, either parsed
 * from a received JSON envelope or assembled from setter values. The nested Builder chooses the
 * path: when it holds a JSON object, build() parses that object's "content"; otherwise it copies
 * the builder's fields. getSubContentJson writes the fields back into a content object, and
 * isValid rejects any message without an inviteId.
 */
package com.pelnoren.chunk.app.im.message

import org.json.JSONException
import org.json.JSONObject

class VoiceRoomMatchStateMessage : AbstractMessage {

    var styleId: Int? = null
    var inviteId: String? = null
    var roomTypeValue: String? = null
    var state: Int? = null
    var inviteUserId: Int? = null
    var roomIdValue: String? = null
    var seatNo: Int? = null

    @Throws(JSONException::class)
    constructor(minIMVersion: Int, json: JSONObject) : super(minIMVersion, json) {
        // getJSONObject throws when "content" is missing, and build() turns that into a null
        // message; the opt calls below never throw.
        val jsonObject: JSONObject = json.getJSONObject("content")
        // Missing numeric keys read as 0 and missing string keys as empty strings, so no field is
        // null after parsing.
        styleId = jsonObject.optInt("styleId")
        inviteId = jsonObject.optString("inviteId")
        roomTypeValue = jsonObject.optString("roomType")
        // An absent state becomes 0, which matches none of the STATE_MATCH_ values below.
        state = jsonObject.optInt("state", 0)
        inviteUserId = jsonObject.optInt("inviteUserId")
        roomIdValue = jsonObject.optString("roomId")
        seatNo = jsonObject.optInt("seatNo")
    }

    constructor(builder: Builder) : super(builder, ACTION, builder.minIMVersion) {
        styleId = builder.styleId
        inviteId = builder.inviteId
        state = builder.state
        roomTypeValue = builder.roomTypeValue
        inviteUserId = builder.inviteUserId
        roomIdValue = builder.roomIdValue
        seatNo = builder.seatNo
    }

    override fun isValid(): Boolean {
        // A null or empty inviteId fails. This includes a parsed message without the key, because
        // optString returns an empty string.
        return super.isValid() && inviteId?.isNotEmpty() ?: false
    }

    override fun getSubContentJson(): JSONObject? {
        val obj = JSONObject()
        try {
            // JSONObject.put drops the key for a null value, so unset builder fields are left out
            // of the output.
            obj.put("styleId", styleId)
            obj.put("inviteId", inviteId)
            obj.put("roomType", roomTypeValue)
            obj.put("state", state)
            obj.put("inviteUserId", inviteUserId)
            // roomId is written only when it is non-empty. seatNo is written only when it is zero
            // or more, so seatNo -1 is left out while 0 is written.
            roomIdValue?.takeIf { it.isNotEmpty() }?.let {
                obj.put("roomId", roomIdValue)
            }
            seatNo?.takeIf { it >= 0 }?.let {
                obj.put("seatNo", seatNo)
            }
        } catch (e: JSONException) {
        }
        // If a JSONException stops filling midway, the partly filled object is still returned.
        return obj
    }

    /**
     * Adds nothing to the root JSON; every field goes into the content object.
     */
    override fun appendMessageRootValue(json: JSONObject) {
    }

    class Builder : AbstractMessage.Builder<VoiceRoomMatchStateMessage, Builder> {

        internal var styleId: Int? = null
        internal var inviteId: String? = null
        internal var roomTypeValue: String? = null
        internal var state: Int? = null
        internal var inviteUserId: Int? = null
        internal var roomIdValue: String? = null
        internal var seatNo: Int? = null

        constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json)

        /**
         * Locally built messages start at VERSION, while the JSON constructor keeps the version it
         * is given.
         */
        constructor() : super(VERSION)

        fun setStyleId(styleId: Int?): Builder {
            this.styleId = styleId
            return this
        }

        fun setInviteId(inviteId: String?): Builder {
            this.inviteId = inviteId
            return this
        }

        fun setRoomTypeValue(roomTypeValue: String?): Builder {
            this.roomTypeValue = roomTypeValue
            return this
        }

        fun setState(state: Int?): Builder {
            this.state = state
            return this
        }

        fun setInviteUserId(inviteUserId: Int?): Builder {
            this.inviteUserId = inviteUserId
            return this
        }

        fun setRoomIdValue(roomIdValue: String?): Builder {
            this.roomIdValue = roomIdValue
            return this
        }

        fun setSeatNo(seatNo: Int?): Builder {
            this.seatNo = seatNo
            return this
        }

        /**
         * A builder holding JSON always takes the parsing path and ignores any setter values. A
         * parse failure returns null instead of throwing.
         */
        override fun build(): VoiceRoomMatchStateMessage? {
            var msg: VoiceRoomMatchStateMessage? = null
            if (jsonObject != null) {
                try {
                    msg = VoiceRoomMatchStateMessage(minIMVersion, jsonObject!!)
                } catch (e: JSONException) {
                }

            } else {
                msg = VoiceRoomMatchStateMessage(this)
            }
            return msg
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    companion object {

        const val VERSION = 1

        const val ACTION = "MSG_ROOM_MATCH_STATE"

        /**
         * 开始匹配
         */
        const val STATE_MATCH_START = 1

        /**
         * 匹配成功
         */
        const val STATE_MATCH_SUCCESS = 2

        /**
         * 匹配失败
         */
        const val STATE_MATCH_FAIL = 3
    }
}
