/*
 * Holds a group chat message that shares one accompaniment, identified by an integer id and shown
 * with its name and the singer's name and avatar. Builder.build either copies the four builder
 * fields or, when the builder carries JSON, parses them from the "content" object.
 * getSubContentJson writes the same four keys, and cloneToBuilder seeds a builder from an existing
 * message so a copy can be built.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

class GroupChatShareAccompanyMessage : AbsGroupChatMessage {
    var accompanyId: Int = 0
    var accompanyName: String? = null
    var singerName: String? = null
    var singerAvatar: String? = null

    private constructor(builder: Builder) : super(builder) {
        accompanyId = builder.accompanyId
        accompanyName = builder.accompanyName
        singerName = builder.singerName
        singerAvatar = builder.singerAvatar
    }

    /**
     * A null JSON object or missing "content" keeps accompanyId at 0 and the strings at null.
     * Present "content" with absent keys gives 0 and "" through optInt and optString.
     */
    private constructor(version: Int, jsonObject: JSONObject?) : super(version, jsonObject) {
        if (jsonObject != null) {
            val context = jsonObject.optJSONObject("content")
            if (context != null) {
                accompanyId = context.optInt("accompanyId")
                accompanyName = context.optString("accompanyName")
                singerName = context.optString("singerName")
                singerAvatar = context.optString("singerAvatar")
            }
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    /**
     * Null strings drop their key because org.json's put removes a key on a null value. A null
     * singerName therefore reads back as "".
     */
    override fun getSubContentJson(): JSONObject {
        val json = JSONObject()
        json.put("accompanyId", accompanyId)
        json.put("accompanyName", accompanyName)
        json.put("singerName", singerName)
        json.put("singerAvatar", singerAvatar)
        return json
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatShareAccompanyMessage, Builder> {
        override fun getSubBuilder(): Builder {
            return this
        }

        internal val accompanyId: Int
        internal val accompanyName: String?
        internal val singerName: String?
        internal val singerAvatar: String?

        constructor(message: GroupChatShareAccompanyMessage) : super(message) {
            accompanyId = message.accompanyId
            accompanyName = message.accompanyName
            singerName = message.singerName
            singerAvatar = message.singerAvatar
        }

        /**
         * The base builder gets the fixed value 8. The four arguments become the message fields
         * unchanged at build time.
         */
        constructor(accompanyId: Int, accompanyName: String?, singerName: String?, singerAvatar: String?) : super(8) {
            this.accompanyId = accompanyId
            this.accompanyName = accompanyName
            this.singerName = singerName
            this.singerAvatar = singerAvatar
        }

        /**
         * Placeholders only; build uses them only if the given JSON turns out null.
         */
        constructor(version: Int, jsonObject: JSONObject?, type: Int) : super(type, version, jsonObject) {
            accompanyId = 0
            accompanyName = null
            singerName = null
            singerAvatar = null
        }

        /**
         * A builder holding JSON always parses it and ignores its own fields.
         */
        override fun build(): GroupChatShareAccompanyMessage {
            return if (jsonObject != null) {
                GroupChatShareAccompanyMessage(minIMVersion, jsonObject)
            } else {
                GroupChatShareAccompanyMessage(this)
            }
        }
    }
}
