/*
 * AI reply text message of type 1. Unlike the greeting, it stores its text under "reply", adds
 * chatId when serialized, and is valid only with non-empty text. The Builder creates it, either by
 * parsing held JSON or by copying its own text and bubbleId.
 */
package com.pelnoren.chunk.app.im.message.ai

import org.json.JSONException
import org.json.JSONObject

class AIChatTextMessage : BaseAiChatTextMessage {

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        val jsonObject: JSONObject? = json?.getJSONObject("content")
        if (jsonObject != null) {
            // Text is read from "reply", the same key that putValuesToContentJson writes.
            this.text = jsonObject.optString("reply")
            this.bubbleId = jsonObject.optInt("bubbleId")
        } else {
            this.text = null
            this.bubbleId = 0
        }
    }

    private constructor(builder: Builder) : super(builder) {
        this.text = builder.text
        this.bubbleId = builder.bubbleId
    }

    @Throws(JSONException::class)
    override fun putValuesToContentJson(contentJson: JSONObject) {
        contentJson.put("chatId", chatId)
        // A null text is written as an empty string, so the "reply" key is always present.
        contentJson.put("reply", text ?: "")
        contentJson.put("bubbleId", bubbleId)
    }

    override fun getPreviewText(): String? {
        return text
    }

    override fun isValid(): Boolean {
        // Null or empty text fails validation. A parsed message with no "reply" key also fails,
        // because optString reads it as empty.
        return super.isValid() && text?.isNotEmpty() ?: false
    }

    @AIChatMessageType
    override fun type(): Int {
        return 1
    }

    class Builder : AbsAIChatMessage.Builder<AIChatTextMessage, Builder> {

        internal val text: String?
        internal var bubbleId: Int = 0
        internal var isChange: Int = 0

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            // Text stays null here because the parsing constructor reads "reply" from the JSON.
            this.text = null
        }

        /**
         * Locally built replies use version 1.
         */
        constructor(chatId: Long, chatIdExt: Long, text: String?) : super(1, chatId, chatIdExt) {
            this.text = text
        }

        fun setBubbleId(bubbleId: Int): Builder {
            this.bubbleId = bubbleId
            return this
        }

        fun setIsChange(isChange: Int): Builder {
            this.isChange = isChange
            return this
        }

        /**
         * Parse failures such as a missing "content" object return null instead of throwing.
         */
        override fun build(): AIChatTextMessage? {
            var msg: AIChatTextMessage? = null
            if (jsonObject != null) {
                try {
                    msg = AIChatTextMessage(minIMVersion, jsonObject)
                } catch (ignore: JSONException) {
                }
            } else {
                msg = AIChatTextMessage(this)
            }
            return msg
        }

        override fun getSubBuilder(): Builder? {
            return this
        }
    }
}
