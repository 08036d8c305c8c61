/*
 * Carries a shared feed item in a group chat message: feedId, cover, a chorus-invite flag and an
 * optional user, parsed from and written back to the message's content object. Builder.build
 * constructs from JSON when the base builder holds a jsonObject, and otherwise copies its own four
 * fields. cloneToBuilder reverses this by copying a message's fields into a new Builder.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.BaseUserEntity
import org.json.JSONObject

class GroupChatShareWorksMessage : AbsGroupChatMessage {
    var feedId: String? = null
    var cover: String? = null
    var isChorusInvite: Int? = null
    var user: BaseUserEntity? = null

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val contentJson: JSONObject? = json.optJSONObject("content")
            if (contentJson != null) {
                feedId = contentJson.optString("feedId")
                cover = contentJson.optString("cover")
                // optInt yields 0 when the key is missing or not numeric, so after a content
                // object is parsed isChorusInvite is never null.
                isChorusInvite = contentJson.optInt("isChorusInvite")
                val userJson: JSONObject? = contentJson.optJSONObject("user")
                // The user is set only when content holds a user object; otherwise it stays null
                // and getSubContentJson omits the key.
                if (userJson != null) {
                    user = BaseUserEntity(userJson)
                }
            }
        }
    }

    private constructor(builder: Builder) : super(builder) {
        feedId = builder.feedId
        cover = builder.cover
        isChorusInvite = builder.isChorusInvite
        user = builder.user
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        val contentJson = JSONObject()
        contentJson.put("feedId", feedId)
        contentJson.put("cover", cover)
        // A null feedId, cover or isChorusInvite drops its key, because JSONObject.put with a null
        // value removes the mapping.
        contentJson.put("isChorusInvite", isChorusInvite)
        if (user != null) {
            contentJson.put("user", user?.toJsonObject())
        }
        return contentJson
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatShareWorksMessage, Builder> {
        internal val feedId: String?
        internal val cover: String?
        internal val isChorusInvite: Int?
        internal val user: BaseUserEntity?

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            // build reads these fields only when the base builder holds no jsonObject.
            feedId = null
            cover = null
            isChorusInvite = 0
            user = null
        }

        constructor(feedId: String?, cover: String?, isChorusInvite: Int, user: BaseUserEntity?) : super(7) {
            this.feedId = feedId
            this.cover = cover
            this.isChorusInvite = isChorusInvite
            this.user = user
        }

        constructor(message: GroupChatShareWorksMessage) : super(message) {
            feedId = message.feedId
            cover = message.cover
            isChorusInvite = message.isChorusInvite
            user = message.user
        }

        override fun build(): GroupChatShareWorksMessage {
            return if (jsonObject != null) {
                GroupChatShareWorksMessage(minIMVersion, jsonObject)
            } else GroupChatShareWorksMessage(this)
        }

        override fun getSubBuilder(): Builder = this
    }
}
