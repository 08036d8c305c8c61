/*
 * Carries the list of users who are still preparing game resources, together with an update time,
 * in either direction. Incoming messages are parsed from JSON content, while outgoing ones are
 * made from a JSONArray of user ids and a server time through the Builder. Only the builder path
 * keeps the raw JSONArray, so getSubContentJson produces content only for messages built locally.
 * Builder.build picks the path by whether it holds a jsonObject.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONArray
import org.json.JSONObject

class SharkBiteGameResourceStatusChangedMessage : AbsRoomMessage {

    companion object {
        const val ACTION = "SHARKBITE_RESOURCE_PREPARE_STATUS_CHANGED"
        const val VERSION = 1
    }

    /**
     * This is set only by the builder constructor, and it is what decides whether content is
     * serialized.
     */
    private var preparingUsersJsonArray: JSONArray? = null
    var preparingUsers: IntArray? = null                   // 正在准备资源的用户列表
        private set

    /** 更新时间  */
    var updateTime: Long = 0
        private set


    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        val jsonObject = json?.getJSONObject("content")
        if (jsonObject != null) {
            // An empty or missing array leaves the field null. Entries are read with optInt, so
            // [3,"x"] becomes [3, 0].
            preparingUsers =
                jsonObject.optJSONArray("preparingUsers")?.takeIf { it.length() > 0 }?.let {
                    return@let IntArray(it.length()).also { array ->
                        for (i in 0 until it.length()) {
                            array[i] = it.optInt(i)
                        }
                    }
                }
            updateTime = jsonObject.optLong("updateTime")
        } else {
            preparingUsers = null
            updateTime = 0
        }
    }

    constructor(builder: Builder) : super(
        builder,
        ACTION,
        VERSION
    ) {
        preparingUsersJsonArray = builder.preparingUsers
        // length() is nullable here, so a null array and an empty array both fall to the null
        // branch.
        builder.preparingUsers?.length().let {
            if (it != null && it > 0) {
                preparingUsers = IntArray(it).also { array ->
                    for (i in 0 until it) {
                        array[i] = builder.preparingUsers!!.optInt(i)
                    }
                }
            } else {
                preparingUsers = null
            }
        }
        updateTime = builder.updateTime
    }

    override fun getSubContentJson(): JSONObject? {
        // An empty builder array still serializes, even though preparingUsers is null. A message
        // parsed from JSON returns null here.
        if (preparingUsersJsonArray != null) {
            return JSONObject().apply {
                put("updateTime", updateTime)
                put("preparingUsers", preparingUsersJsonArray)
            }
        }
        return null
    }

    class Builder : AbsRoomMessage.Builder<SharkBiteGameResourceStatusChangedMessage, Builder> {

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        /**
         * Holds the raw ids and time until build passes this builder to the message constructor.
         */
        constructor(preparingUsers: JSONArray, serverTimeMs: Long) : super(VERSION) {
            this.preparingUsers = preparingUsers
            this.updateTime = serverTimeMs
        }

        internal var preparingUsers: JSONArray? = null
        internal var updateTime: Long = 0

        /**
         * A builder made from JSON always parses. Otherwise it builds from the stored fields. Any
         * exception yields null.
         */
        override fun build(): SharkBiteGameResourceStatusChangedMessage? {
            var message: SharkBiteGameResourceStatusChangedMessage? = null
            try {
                message = if (jsonObject != null) SharkBiteGameResourceStatusChangedMessage(minIMVersion, jsonObject)
                else SharkBiteGameResourceStatusChangedMessage(this)
            } catch (e: Exception) {
            }
            return message
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
