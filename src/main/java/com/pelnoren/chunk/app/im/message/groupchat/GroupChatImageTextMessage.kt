/*
 * Carries a group chat message made of one url and one text string. It is created either from
 * builder values or from a JSON payload whose "content" object holds both. The builder picks the
 * source in build(), and getSubContentJson writes both fields back under the same keys.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

class GroupChatImageTextMessage : AbsGroupChatMessage {


    var url: String? = null
    var text: String? = null

    private constructor(builder: Builder) : super(builder) {
        url = builder.url
        text = builder.text
    }

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (null != json) {
            // optJSONObject leaves url and text null when "content" is absent, instead of
            // throwing.
            val jo = json.optJSONObject("content")
            if (null != jo) {
                url = jo.optString("url")
                text = jo.optString("text")
            }
        }
    }

    override fun getSubContentJson(): JSONObject {
        val jo = JSONObject()
        jo.put("url", url)
        jo.put("text", text)
        return jo
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }
    override fun isValid(): Boolean {
        // Both strings must be non-empty, so a JSON payload missing either key, which is read as
        // "", is invalid.
        return super.isValid() && !url.isNullOrEmpty() && !text.isNullOrEmpty()
    }
    class Builder : AbsGroupChatMessage.Builder<GroupChatImageTextMessage, Builder> {
        val url: String?
        val text: String?

        internal constructor(message: GroupChatImageTextMessage) : super(message) {
            url = message.url
            text = message.text
        }

        constructor(url: String?, text: String?) : super(3) {
            this.url = url
            this.text = text
        }

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            url = null
            text = null
        }

        override fun build(): GroupChatImageTextMessage {
            // Any builder holding JSON is built by parsing it, and the url and text builder fields
            // are used only otherwise.
            return if (null != jsonObject) {
                GroupChatImageTextMessage(minIMVersion, jsonObject)
            } else GroupChatImageTextMessage(this)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
