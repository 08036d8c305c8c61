/*
 * Holds a group chat message that carries a user entity and an owner id, and builds it either from
 * a Builder's copied fields or by parsing a JSON object. Builder.build chooses the path: a builder
 * that holds JSON goes through the parsing constructor, and any other builder goes through the
 * field-copying one. getSubContentJson writes the same "user" and "ownerId" keys that the parser
 * reads from the "content" object, so a message can be written out and read back.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.BaseUserEntity
import org.json.JSONException
import org.json.JSONObject

class GroupChatOutMessage : AbsGroupChatMessage {
    val user: BaseUserEntity?
    val ownerId: Int

    private constructor(builder: Builder) : super(builder) {
        this.user = builder.user
        this.ownerId = builder.ownerId
    }

    /**
     * This parse path is strict: null JSON throws JSONException, and a missing "content" object
     * makes getJSONObject throw. A missing "ownerId" falls back to 0 through optInt.
     */
    constructor(minVersion: Int, jsonObject: JSONObject?) : super(minVersion, jsonObject) {
        if (jsonObject == null) {
            throw JSONException("json is null")
        }
        val contentJson = jsonObject.getJSONObject("content")
        user = BaseUserEntity(contentJson.optJSONObject("user"))
        ownerId = contentJson.optInt("ownerId")
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            // A null user is written as an empty object rather than left out.
            put("user", user?.toJsonObject() ?: JSONObject())
            put("ownerId", ownerId)
        }
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatOutMessage, Builder> {
        internal val user: BaseUserEntity?
        internal val ownerId: Int

        constructor(message: GroupChatOutMessage) : super(message) {
            user = message.user
            ownerId = message.ownerId
        }

        constructor(user: BaseUserEntity?) : super(10) {
            this.user = user
            ownerId = 0
        }

        override fun getSubBuilder(): Builder {
            return this
        }

        /**
         * These values are placeholders. When the base builder keeps a non-null jsonObject, build
         * parses it and ignores them; otherwise the message gets no user and ownerId 0.
         */
        constructor(version: Int, jsonObject: JSONObject?, type: Int) : super(type, version, jsonObject) {
            user = null
            ownerId = 0
        }

        override fun build(): GroupChatOutMessage {
            return if (jsonObject != null) {
                GroupChatOutMessage(minIMVersion, jsonObject)
            } else {
                GroupChatOutMessage(this)
            }
        }
    }
}
