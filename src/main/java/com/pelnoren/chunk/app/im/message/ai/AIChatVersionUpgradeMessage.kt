/*
 * Message of AI chat type 0 that can only be created from received JSON. It has no fields of its
 * own and adds no content or preview text.
 */
package com.pelnoren.chunk.app.im.message.ai

import org.json.JSONException
import org.json.JSONObject

class AIChatVersionUpgradeMessage : AbsAIChatMessage {

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json)

    override fun putValuesToContentJson(contentJson: JSONObject) {
    }

    /**
     * Valid only when the base class kept a raw inner JSON object.
     */
    override fun isValid(): Boolean {
        return super.isValid() && rawInnerJson != null
    }

    override fun getPreviewText(): String? {
        return null
    }

    @AIChatMessageType
    override fun type(): Int {
        return 0
    }

    class Builder : AbsAIChatMessage.Builder<AIChatVersionUpgradeMessage, Builder> {

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        /**
         * Without a JSON object there is nothing to parse, so build() returns null. A
         * JSONException during parsing also returns null.
         */
        override fun build(): AIChatVersionUpgradeMessage? {
            var msg: AIChatVersionUpgradeMessage? = null
            if (jsonObject != null) {
                try {
                    msg = AIChatVersionUpgradeMessage(minIMVersion, jsonObject)
                } catch (ignore: JSONException) {
                }
            }
            return msg
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
