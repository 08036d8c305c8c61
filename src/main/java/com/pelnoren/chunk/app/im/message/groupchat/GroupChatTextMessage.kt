/*
 * Represents a plain text group chat message with an optional list of mentioned users, read from
 * and written to the content object's text and atInfo entries. JSON input goes through the public
 * constructor, and locally composed messages go through Builder. Its build falls back to the
 * builder's own text and list when the base builder holds no jsonObject. cloneToBuilder copies
 * both fields into a new Builder.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.AtUserEntity
import org.json.JSONArray
import org.json.JSONObject

class GroupChatTextMessage : AbsGroupChatMessage {
    var text: String? = null
    var atUserEntity: ArrayList<AtUserEntity>? = null

    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json != null) {
            val contentJson: JSONObject? = json.optJSONObject("content")
            if (contentJson != null) {
                text = contentJson.optString("text")
                val atInfoArrayJson = contentJson.optJSONArray("atInfo")
                // Without an atInfo array the list stays null and getSubContentJson omits atInfo;
                // an empty array gives an empty list.
                if (atInfoArrayJson != null) {
                    atUserEntity = ArrayList()
                    val length = atInfoArrayJson.length()
                    for (index in 0 until length) {
                        atUserEntity?.add(AtUserEntity(atInfoArrayJson.optJSONObject(index)))
                    }
                }
            }
        }
    }

    private constructor(builder: Builder) : super(builder) {
        text = builder.text
        atUserEntity = builder.atUserEntity
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *> {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        val contentJson = JSONObject()
        contentJson.put("text", text)
        if (atUserEntity != null) {
            val atInfoArrayJson = JSONArray()
            val length = atUserEntity?.size ?: 0
            for (index in 0 until length) {
                // Entries whose toJsonObject returns null are skipped, so the written array can be
                // shorter than the list.
                atUserEntity?.get(index)?.toJsonObject()?.let { atInfoArrayJson.put(it) }
            }
            // An empty list still writes an empty atInfo array, unlike a null list.
            contentJson.put("atInfo", atInfoArrayJson)
        }
        return contentJson
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatTextMessage, Builder> {
        internal val text: String?
        internal val atUserEntity: ArrayList<AtUserEntity>?

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            text = null
            atUserEntity = null
        }

        constructor(text: String?, atUserEntity: ArrayList<AtUserEntity>?) : super(1) {
            this.text = text
            this.atUserEntity = atUserEntity
        }

        /**
         * The list reference is shared, not copied, so changes to it show up in both the message
         * and the builder.
         */
        constructor(message: GroupChatTextMessage) : super(message) {
            text = message.text
            atUserEntity = message.atUserEntity
        }

        override fun build(): GroupChatTextMessage {
            return if (jsonObject != null) {
                GroupChatTextMessage(
                    minIMVersion,
                    jsonObject
                )
            } else GroupChatTextMessage(this)
        }

        override fun getSubBuilder(): Builder = this
    }
}
