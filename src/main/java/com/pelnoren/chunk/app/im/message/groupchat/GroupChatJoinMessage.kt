/*
 * Describes a group chat join event holding the joining user and an inviter, each as a nullable
 * BaseUserEntity. A message comes either from a builder holding both users or from JSON whose
 * "content" object nests them. getSubContentJson writes them back as nested objects, and
 * cloneToBuilder copies both users into a fresh builder.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.BaseUserEntity

import org.json.JSONException
import org.json.JSONObject

class GroupChatJoinMessage : AbsGroupChatMessage {
    val user: BaseUserEntity?
    val inviter: BaseUserEntity?

    private constructor(builder: Builder):super(builder) {
        user = builder.user
        inviter = builder.inviter
    }

    /**
     * A null json throws JSONException, as does a missing "content"; a missing user or inviter
     * object leaves that field null.
     */
    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (null != json) {
            val content = json.getJSONObject("content")
            val userObj = content.optJSONObject("user")
            user = if (null != userObj) BaseUserEntity(userObj) else null
            val inviterObj = content.optJSONObject("inviter")
            inviter = if (null != inviterObj) BaseUserEntity(inviterObj) else null
        } else {
            throw JSONException("json is null")
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        val jo = JSONObject()
        // org.json's put removes the key when the value is null, so a missing user or inviter is
        // left out of the output rather than written as null.
        jo.put("user", user?.toJsonObject())
        jo.put("inviter", inviter?.toJsonObject())
        return jo
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatJoinMessage, Builder> {
       internal val user: BaseUserEntity?
       internal val inviter: BaseUserEntity?

        internal constructor(message: GroupChatJoinMessage) : super(message) {
            user = message.user
            inviter = message.inviter
        }

        constructor(user: BaseUserEntity?, inviter: BaseUserEntity?) : super(10) {
            this.user = user
            this.inviter = inviter
        }

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            user = null
            inviter = null
        }

        override fun build(): GroupChatJoinMessage {
            // JSON-backed builders always parse; only builders made from users or from a message
            // use their fields.
            return if (null != jsonObject) {
                GroupChatJoinMessage(minIMVersion, jsonObject)
            } else GroupChatJoinMessage(this)
        }

        override fun getSubBuilder(): Builder? {
            return this
        }
    }
}
