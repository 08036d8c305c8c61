/*
 * Maps a group chat message whose content carries a single mode string to and from JSON. A message
 * comes either from received JSON, read out of the content object, or from a Builder that holds
 * mode directly. Builder.build takes the JSON path whenever the base builder holds a jsonObject.
 * getSubContentJson writes mode under the "mode" key, and cloneToBuilder turns a message back into
 * a Builder carrying the same mode.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

class GroupChatShareGrabRoomMessage : AbsGroupChatMessage {
    var mode: String? = null

    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val contentJson = json.optJSONObject("content")
            if (contentJson != null) {
                // optString yields an empty string for a missing key, so mode stays null only when
                // json or its content object is absent.
                mode = contentJson.optString("mode")
            }
        }
    }

    private constructor(json: JSONObject?) : super(1, json) {
        if (json != null) {
            val contentJson = json.optJSONObject("content")
            if (contentJson != null) {
                mode = contentJson.optString("mode")
            }
        }
    }

    private constructor(builder: Builder) : super(builder) {
        mode = builder.mode
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        val contentJson = JSONObject()
        contentJson.put("mode", mode)
        return contentJson
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatShareGrabRoomMessage, Builder> {
        internal val mode: String?

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            mode = null
        }

        constructor(mode: String?) : super(6) {
            this.mode = mode
        }

        constructor(message: GroupChatShareGrabRoomMessage) : super(message) {
            mode = message.mode
        }

        override fun build(): GroupChatShareGrabRoomMessage {
            return if (jsonObject != null) {
                GroupChatShareGrabRoomMessage(
                    minIMVersion,
                    jsonObject
                )
            } else GroupChatShareGrabRoomMessage(this)
        }

        override fun getSubBuilder(): Builder = this
    }
}
