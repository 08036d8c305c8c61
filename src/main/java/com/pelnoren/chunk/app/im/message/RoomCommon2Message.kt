/*
 * Reads a room-wide common message (action ROOM_COMMON_MESSAGE_V2) from its content JSON: a
 * numeric type, a list of showType strings, a switch string, and two multi-language texts from
 * "my" and "other". Parsing runs in the init block, once the Builder calls the private
 * constructor. The message is valid when type is at least 0 and a showType array was present. It
 * produces no sub-content JSON.
 */
package com.pelnoren.chunk.app.im.message

import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONException
import org.json.JSONObject

class RoomCommon2Message private constructor(minIMVersion: Int, json: JSONObject) : AbsRoomMessage(minIMVersion, json) {
    /**
     * Stays -1 only when there is no content object; with content but no "type" key, optInt gives
     * 0, which passes isValid.
     */
    var type = -1
    /**
     * Null when content or the showType array is missing; an empty array gives an empty list,
     * which still passes isValid.
     */
    var showType: MutableList<String>? = null
    var switch = ""
    var self: MultiLanguageString? = null
    var other: MultiLanguageString? = null

    /**
     * Marker annotation with source retention only, so it has no effect at runtime.
     */
    @Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Common2MessageType

    override fun isValid(): Boolean {
        return type > -1 && showType != null
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    companion object {
        const val ACTION = "ROOM_COMMON_MESSAGE_V2"
        const val TYPE_SYSTEM_NOTICE = 0
        const val VERSION = 1
    }

    init {
        val contentObject = json.optJSONObject("content")
        if (null != contentObject) {
            type = contentObject.optInt("type")
            val arr = contentObject.optJSONArray("showType")
            if (null != arr) {
                showType = ArrayList()
                val length = arr.length()
                for (i in 0 until length) {
                    // Each array element is stored in its string form, in array order.
                    showType?.add(arr.optString(i))
                }
            }
            val multiTextObject = contentObject.optJSONObject("multiText")
            if (null != multiTextObject) {
                // Both texts are built only when multiText exists; otherwise self and other stay
                // null.
                self = MultiLanguageString(multiTextObject.optJSONObject("my"))
                other = MultiLanguageString(multiTextObject.optJSONObject("other"))
            }
            switch = contentObject.optString("switch", "")
        }
    }

    class Builder(minVersion: Int, json: JSONObject?) : AbsRoomMessage.Builder<RoomCommon2Message, Builder>(minVersion, json) {
        override fun getSubBuilder(): Builder {
            return this
        }

        /**
         * There is no setter path: without JSON, or when parsing throws, build returns null.
         */
        override fun build(): RoomCommon2Message? {
            return if (jsonObject != null) {
                try {
                    RoomCommon2Message(minIMVersion, jsonObject)
                } catch (e: JSONException) {
                    null
                }
            } else null
        }

    }
}
