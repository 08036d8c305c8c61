/*
 * Carries a group-chat system notice made of a localized text and a localized title, both
 * MultiLanguageString. Messages are created only through Builder.build(). When the Builder holds a
 * JSON object, the JSON constructor parses the "content" object; otherwise the Builder's own text
 * and title are copied. getSubContentJson writes the two fields back under "text" and "title".
 * cloneToBuilder wraps an existing message in a Builder so it can be rebuilt.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.MultiLanguageString

import org.json.JSONException
import org.json.JSONObject

class GroupSystemTextMessage: AbsGroupChatMessage {
    val text: MultiLanguageString?
    val title: MultiLanguageString?

    private constructor(builder: Builder) : super(builder) {
        text = builder.text
        title = builder.title
    }

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json == null) {
            // Without a payload there is nothing to parse, so this throws instead of leaving the
            // fields unset; build() does not catch it.
            throw JSONException("json is null")
        }

        // getJSONObject throws JSONException when "content" is absent or not an object, unlike the
        // opt calls below.
        val contentJson = json.getJSONObject("content")
        // optJSONObject yields null for an absent key, so text and title stay null here when the
        // fields are missing.
        text = contentJson.optJSONObject("text")?.let { MultiLanguageString(it) }
        title = contentJson.optJSONObject("title")?.let { MultiLanguageString(it) }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            // In org.json, put with a null value removes the key, so a null text or title is
            // simply left out of the output.
            put("text", text?.toJsonObject())
            put("title", title?.toJsonObject())
        }
    }

    override fun isValid(): Boolean {
        // Both the Builder path and the JSON path can leave text or title null; such a message is
        // not valid.
        return super.isValid() && text != null && title != null
    }

    class Builder : AbsGroupChatMessage.Builder<GroupSystemTextMessage, Builder> {
        internal val text: MultiLanguageString?
        internal val title: MultiLanguageString?

        constructor(text: MultiLanguageString?, title: MultiLanguageString?) : super(26) {
            this.text = text
            this.title = title
        }

        /**
         * JSON path: the fields stay null here, and the message's JSON constructor fills them once
         * build() sees jsonObject set.
         */
        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            this.text = null
            this.title = null
        }

        constructor(message: GroupSystemTextMessage) : super(message) {
            this.text = message.text
            this.title = message.title
        }

        override fun build(): GroupSystemTextMessage {
            // A non-null jsonObject takes priority over the Builder's fields, and exceptions from
            // parsing propagate to the caller.
            return jsonObject?.let { GroupSystemTextMessage(minIMVersion, it) } ?: GroupSystemTextMessage(this)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
