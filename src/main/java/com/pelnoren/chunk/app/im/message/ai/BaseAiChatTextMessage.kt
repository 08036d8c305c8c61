/*
 * Adds text and bubbleId fields to AI chat messages; both constructors pass straight to
 * AbsAIChatMessage without touching them.
 */
package com.pelnoren.chunk.app.im.message.ai

import org.json.JSONObject

abstract class BaseAiChatTextMessage : AbsAIChatMessage {

    protected constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
    }

    protected constructor(builder: AbsAIChatMessage.Builder<*, *>) : super(builder) {
    }


    var text: String? = null

    var bubbleId = 0
}
