/*
 * Holds the STOP_SERVICE notice, which carries a single text field. The text is read from the
 * message's "content" object or set through the Builder. Builder.build uses the builder's text
 * when it holds no JSON. Otherwise it parses, and returns null when "content" is missing.
 * getSubContentJson writes the same "text" key back.
 */
package com.pelnoren.chunk.app.im.message

import org.json.JSONException
import org.json.JSONObject

/**
 * @desc IM发生停服的消息数据模型
 */
class ServerMaintainMessage : AbstractMessage {
    var text: String? = null

    @Throws(JSONException::class)
    internal constructor(minVersion: Int, json: JSONObject) : super(minVersion, json) {
        val content = json.getJSONObject("content")
        // optString gives an empty string, not null, when "text" is absent. A parsed message
        // therefore has non-null text.
        text = content.optString("text")
    }

    constructor(builder: ServerMaintainMessage.Builder) : super(builder, ServerMaintainMessage.ACTION, builder.minIMVersion) {
        text = builder.text
    }

    override fun getSubContentJson(): JSONObject? {
        val subContent = JSONObject()
        try {
            // A JSONException from put is swallowed, so the caller still gets an object, possibly
            // without "text".
            subContent.put("text", text)
        } catch (e: JSONException) {
        }
        return subContent
    }

    override fun appendMessageRootValue(json: JSONObject) {

    }

    override fun isValid(): Boolean {
        // Accepts every message, whatever text holds, without calling the base class check.
        return true
    }

    class Builder : AbstractMessage.Builder<ServerMaintainMessage, ServerMaintainMessage.Builder> {
        internal var text: String? = null

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        constructor() : super(ServerMaintainMessage.VERSION)

        fun setText(text: String?): ServerMaintainMessage.Builder {
            this.text = text
            return this
        }

        override fun build(): ServerMaintainMessage? {

            if (jsonObject == null)
                return ServerMaintainMessage(this)
            else {
                try {
                    return ServerMaintainMessage(minIMVersion, jsonObject!!)
                } catch (e: JSONException) {
                }

            }
            return null
        }

        protected override fun getSubBuilder(): ServerMaintainMessage.Builder {
            return this
        }
    }

    companion object {
        const val ACTION = "STOP_SERVICE"
        const val VERSION = 1
    }
}
