package com.pelnoren.chunk.app.im.message.ai

import org.json.JSONObject

abstract class BaseAiChatTextMessage : AbsAIChatMessage {

    protected constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
    }

    protected constructor(builder: AbsAIChatMessage.Builder<*, *>) : super(builder) {
    }


    /**
     * Text and bubbleId are plain fields here; the shown constructors never fill them from the
     * JSON.
     */
    fun getText(): String? {
        return text
    }

    fun setText(text: String?) {
        this.text = text
    }

    fun getBubbleId(): Int {
        return bubbleId
    }

    fun setBubbleId(bubbleId: Int) {
        this.bubbleId = bubbleId
    }

    private var text: String? = null

    private var bubbleId = 0
}
