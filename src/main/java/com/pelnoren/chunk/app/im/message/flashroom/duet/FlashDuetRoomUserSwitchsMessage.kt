/*
 * Carries two integer switch values, isMicEnable and isExplodeLight, parsed from a JSON object or
 * taken from a builder. build uses the parsing constructor when jsonObject is set, and otherwise
 * copies the builder's values; getSubContentJson writes both values under the keys the parser
 * reads.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONException
import org.json.JSONObject

class FlashDuetRoomUserSwitchsMessage : AbsRoomMessage {
    companion object {
        const val VERSION = 1
        const val ACTION = "FLASH_DUET_USER_SWITCHS"
    }

    private val _isMicEnable: Int
    val isExplodeLight: Int

    /**
     * Only the exact value 1 counts as enabled, so 0, 2 or -1 all read as false; isExplodeLight
     * gets no such conversion and stays a raw Int.
     */
    val isMicEnable: Boolean
        get() = _isMicEnable == 1

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json == null) {
            throw JSONException("null json")
        }
        val jContent = json.getJSONObject("content")
        // Both keys are read with getInt, so a payload missing either one throws JSONException.
        _isMicEnable = jContent.getInt("isMicEnable")
        isExplodeLight = jContent.getInt("isExplodeLight")
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        _isMicEnable = builder.isMicEnable
        isExplodeLight = builder.isExplodeLight
    }

    override fun getSubContentJson(): JSONObject {
        val subJContent = JSONObject()
        try {
            subJContent.put("isMicEnable", _isMicEnable)
            subJContent.put("isExplodeLight", isExplodeLight)
        } catch (e: JSONException) {

        }
        return subJContent
    }

    class Builder : AbsRoomMessage.Builder<FlashDuetRoomUserSwitchsMessage, Builder> {

        /**
         * Both default to 0, so a message built without setMicEnable(1) reports isMicEnable as
         * false.
         */
        internal var isMicEnable: Int = 0
        internal var isExplodeLight: Int = 0

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)
        constructor() : super(1)

        fun setMicEnable(enable: Int): Builder {
            isMicEnable = enable
            return this
        }

        fun setExplodeLight(enable: Int): Builder {
            isExplodeLight = enable
            return this
        }

        override fun build(): FlashDuetRoomUserSwitchsMessage {
            return if (jsonObject != null) {
                FlashDuetRoomUserSwitchsMessage(minIMVersion, jsonObject)
            } else {
                FlashDuetRoomUserSwitchsMessage(this)
            }
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
