/*
 * Keeps a group message from an unsupported IM version with its raw JSON, so toJSONObject hands it
 * back unchanged. It cannot be cloned to a builder and has no sub-content.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

/**
 * 说明: 保留不支持版本的原始消息内容
 */
class GroupOverVersionMessage private constructor(minIMVersion: Int, private val rawData: JSONObject) : AbsGroupChatMessage(minIMVersion, rawData) {


    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return null
    }

    override fun toJSONObject(): JSONObject? {
        return rawData
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder(minVersion: Int, json: JSONObject) : AbsGroupChatMessage.Builder<GroupOverVersionMessage, Builder>(0, minVersion, json) {


        override fun getSubBuilder(): Builder {
            return this
        }

        /**
         * Returns null when the builder holds no JSON, since the raw data is all this message has.
         */
        override fun build(): GroupOverVersionMessage? {
            val jsonObject = jsonObject
            jsonObject?.let { return GroupOverVersionMessage(minIMVersion, it) }
            return null
        }
    }
}
