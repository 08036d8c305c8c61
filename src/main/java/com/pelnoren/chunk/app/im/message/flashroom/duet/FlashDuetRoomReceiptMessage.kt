/*
 * Receipt that a duet room message was received or read, carrying nothing but the base tag. It is
 * either parsed from JSON or built from a tag, and build takes the JSON path whenever the builder
 * holds a JSON object.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import org.json.JSONObject

/**
 * @brief 接收者收到/已读 房间消息，Duet专用消息
 */
class FlashDuetRoomReceiptMessage : AbsFlashDuetRoomMessage {

    companion object {
        const val VERSION = 1
        const val ACTION = "FLASH_DUET_RECEIPT"
    }

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {}

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {}

    /**
     * There are no fields beyond tag, so the serialized content holds only the tag.
     */
    override fun appendSelfValues(jsonObject: JSONObject) {}


    class Builder : AbsFlashDuetRoomMessage.Builder<FlashDuetRoomReceiptMessage, Builder> {

        internal constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {}

        constructor(tag: String) : super(tag, VERSION) {}

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): FlashDuetRoomReceiptMessage {
            return if (null != jsonObject) {
                FlashDuetRoomReceiptMessage(minIMVersion, jsonObject)
            } else {
                FlashDuetRoomReceiptMessage(this)
            }
        }

    }

}
