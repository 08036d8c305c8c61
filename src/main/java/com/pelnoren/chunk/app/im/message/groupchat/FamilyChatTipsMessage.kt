/*
 * Carries a system tip message whose text is a MultiLanguageString. Builder(text) composes a TIPS
 * message locally. Builder(minVersion, json, type) wraps incoming JSON. build parses the JSON when
 * present and otherwise copies the builder's text. getSubContentJson writes the text back under
 * "content"-level key "text".
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONException
import org.json.JSONObject

class FamilyChatTipsMessage : AbsGroupChatMessage {

    val text: MultiLanguageString?

    private constructor(builder: Builder) : super(builder) {
        this.text = builder.text
    }

    /**
     * Public, unlike the builder-copy constructor, so callers can parse directly. A missing
     * "content" or "text" object throws JSONException.
     */
    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        json ?: throw JSONException("json is null")
        val content = json.getJSONObject("content")
        text = MultiLanguageString(content.getJSONObject("text"))
    }

    class Builder : AbsGroupChatMessage.Builder<FamilyChatTipsMessage, Builder> {

        internal val text: MultiLanguageString?

        constructor(text: MultiLanguageString) : super(FamilyChatMessageConfig.ContentType.TIPS) {
            this.text = text
        }

        constructor(message: FamilyChatTipsMessage) : super(message) {
            this.text = message.text
        }

        /**
         * These null defaults are used only when build finds no jsonObject.
         */
        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            this.text = null
        }

        override fun getSubBuilder() = this

        override fun build(): FamilyChatTipsMessage {
            jsonObject?.let {
                return FamilyChatTipsMessage(minIMVersion, it)
            }
            return FamilyChatTipsMessage(this)
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return Builder(this)
    }

    /**
     * A null text is written as an empty object, so the "text" key is always present for the
     * getJSONObject call in the parsing constructor.
     */
    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            put("text", text?.toJsonObject() ?: JSONObject())
        }
    }


}
