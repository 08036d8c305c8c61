/*
 * Tip message of AI chat type 2. Its only payload is a preview string held in memory: it writes
 * nothing into the content JSON and reads nothing from it. The builder passes its tip text into
 * whichever constructor build() picks.
 */
package com.pelnoren.chunk.app.im.message.ai

import org.json.JSONException
import org.json.JSONObject

class AIChatTextTipsMessage : AbsAIChatMessage {

    private val tipsText: String?

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject?, tipsText: String?) : super(minIMVersion, json) {
        // The tip comes from the builder, not the JSON. A builder made from JSON alone therefore
        // gives a null tip and a null preview.
        this.tipsText = tipsText
    }

    private constructor(builder: Builder) : super(builder) {
        this.tipsText = builder.tipsText
    }

    /**
     * Leaves the content object unchanged.
     */
    @Throws(JSONException::class)
    override fun putValuesToContentJson(contentJson: JSONObject) {
    }

    @AIChatMessageType
    override fun type(): Int {
        return 2
    }

    override fun getPreviewText(): String? {
        return tipsText
    }

    class Builder : AbsAIChatMessage.Builder<AIChatTextTipsMessage, Builder> {

        /**
         * Can be read from outside but is set only through the chat-id constructor.
         */
        var tipsText: String? = null
            private set

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        constructor(chatId: Long, chatIdExt: Long, tipsText: String?) : super(1, chatId, chatIdExt) {
            this.tipsText = tipsText
        }

        /**
         * Any JSONException while parsing returns null.
         */
        override fun build(): AIChatTextTipsMessage? {
            var msg: AIChatTextTipsMessage? = null
            if (jsonObject != null) {
                try {
                    msg = AIChatTextTipsMessage(minIMVersion, jsonObject, tipsText)
                } catch (ignore: JSONException) {
                }
            } else {
                msg = AIChatTextTipsMessage(this)
            }
            return msg
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
