/*
 * Greeting text message of AI chat type 3. It is parsed from the "text" and "bubbleId" keys of a
 * JSON "content" object, or built from a chat id and text. Only the Builder can create it, and
 * build() parses whenever the builder holds JSON.
 */
package com.pelnoren.chunk.app.im.message.ai

import org.json.JSONException
import org.json.JSONObject

class AIChatTextGreetingsMessage : BaseAiChatTextMessage {

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        // A null json leaves text null and bubbleId 0. A non-null json without "content" throws
        // instead, and build() then returns null.
        val jsonObject: JSONObject? = json?.getJSONObject("content")
        if (jsonObject != null) {
            this.text = jsonObject.optString("text")
            // A missing bubbleId reads as 0 and a missing text as an empty string.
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
        contentJson.put("text", text)
        contentJson.put("bubbleId", bubbleId)
    }

    override fun getPreviewText(): String? {
        return text
    }

    /**
     * Accepts any chat id for this message type.
     */
    override fun chatIdValid(): Boolean {
        return true
    }

    @AIChatMessageType
    override fun type(): Int {
        return 3
    }

    class Builder : AbsAIChatMessage.Builder<AIChatTextGreetingsMessage, AIChatTextGreetingsMessage.Builder> {

        internal val text: String?
        internal var bubbleId: Int = 0

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            // Text stays null here because the parsing constructor reads it from the JSON itself.
            this.text = null
        }

        /**
         * Locally built greetings use version 1.
         */
        constructor(chatId: Long, chatIdExt: Long, text: String?) : super(1, chatId, chatIdExt) {
            this.text = text
        }

        fun setBubbleId(bubbleId: Int): AIChatTextGreetingsMessage.Builder {
            this.bubbleId = bubbleId
            return this
        }

        /**
         * Parse failures such as a missing "content" object return null.
         */
        override fun build(): AIChatTextGreetingsMessage? {
            var msg: AIChatTextGreetingsMessage? = null
            if (jsonObject != null) {
                try {
                    msg = AIChatTextGreetingsMessage(minIMVersion, jsonObject)
                } catch (ignore: JSONException) {
                }
            } else {
                msg = AIChatTextGreetingsMessage(this)
            }
            return msg
        }

        override fun getSubBuilder(): AIChatTextGreetingsMessage.Builder? {
            return this
        }
    }
}
