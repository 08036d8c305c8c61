/*
 * Carries three optional strings and an integer style in a group chat message, stored under the
 * keys title, image, content and style inside "content". A Builder either takes the values
 * directly and passes 16 to the base, copies them from an existing message through cloneToBuilder,
 * or carries received JSON. build() parses that JSON whenever jsonObject is non-null.
 * getSubContentJson writes the same four keys that the JSON constructor reads back.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONException
import org.json.JSONObject

class FamilyChatDollMessage : AbsGroupChatMessage {
    val title: String?
    val image: String?
    val content: String?
    var style: Int

    private constructor(builder: Builder) : super(builder) {
        title = builder.title
        image = builder.image
        content = builder.content
        style = builder.style
    }

    /**
     * Only the "content" object is required. Each field is read with optString or optInt, so a
     * missing title becomes an empty string rather than null, and a missing style becomes 0.
     */
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val contentJson = json.getJSONObject("content")
            title = contentJson.optString("title")
            image = contentJson.optString("image")
            content = contentJson.optString("content")
            style = contentJson.optInt("style")
        } else {
            throw JSONException("json is null")
        }
    }

    override fun getSubContentJson(): JSONObject? {
            val json = JSONObject()
            // JSONObject.put with a null value removes the key rather than storing it, so a null
            // title, image or content is left out and comes back as an empty string after a round
            // trip.
            json.put("title", title)
            json.put("image", image)
            json.put("content", content)
            json.put("style", style)
            return json
        }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return Builder(this)
    }

    class Builder : AbsGroupChatMessage.Builder<FamilyChatDollMessage, Builder> {
        internal val image: String?
        internal val title: String?
        internal val content: String?
        internal val style: Int

        constructor(message: FamilyChatDollMessage) : super(message) {
            image = message.image
            title = message.title
            content = message.content
            style = message.style
        }

        constructor(image: String?, title: String?, content: String?, style: Int) : super(16) {
            this.image = image
            this.title = title
            this.content = content
            this.style = style
        }

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            image = null
            title = null
            content = null
            style = 0
        }

        override fun build(): FamilyChatDollMessage {
            return if (jsonObject != null) {
                FamilyChatDollMessage(minIMVersion, jsonObject)
            } else {
                FamilyChatDollMessage(this)
            }
        }

        override fun getSubBuilder(): Builder = this
    }
}
