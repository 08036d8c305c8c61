/*
 * Models the COUPLE_UPPER_LIMIT_HAS_REACHED room message, which carries an optional scene string.
 * It is built either by parsing incoming JSON or from a Builder, and Builder.build takes the
 * parsing path whenever the builder holds a JSON object.
 */
package com.pelnoren.chunk.app.im.message

import org.json.JSONObject

/**
 * 描述:IM情侣上限消息
 */
class CoupleLimitMessage : AbsRoomMessage {

    companion object {
        const val ACTION = "COUPLE_UPPER_LIMIT_HAS_REACHED"
        const val VERSION = 1
    }

    var scene: String? = null

    constructor(minIMVersion: Int, json: JSONObject) : super(minIMVersion, json) {
        // getJSONObject throws JSONException when the content object is absent.
        val contentJson = json.getJSONObject("content")
        // optString gives an empty string when scene is missing.
        scene = contentJson.optString("scene")
    }

    constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        scene = builder.scene
    }

    override fun getSubContentJson(): JSONObject? {
        // Outgoing content is an empty object, so scene is not written back out.
        return JSONObject()
    }

    class Builder : AbsRoomMessage.Builder<CoupleLimitMessage, Builder> {

        internal val scene: String? = null

        constructor(minVersion: Int, json: JSONObject) : super(minVersion, json) {

        }

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): CoupleLimitMessage {
            if (jsonObject != null) {
                return CoupleLimitMessage(minIMVersion, jsonObject!!)
            } else {
                return CoupleLimitMessage(this)
            }
        }

    }

}
