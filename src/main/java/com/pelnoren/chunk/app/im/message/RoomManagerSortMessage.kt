/*
 * Holds the list of room administrators for the ROOM_MANAGER_SORT action, either parsed from an
 * incoming IM message or assembled through its Builder. Builder.build chooses the path. With no
 * JSON it copies the builder's list. Otherwise it parses the "content" object, and returns null if
 * parsing throws. getSubContentJson writes the list back under "administrators" so the message can
 * be serialized.
 */
package com.pelnoren.chunk.app.im.message

import com.pelnoren.chunk.model.room.BaseUserEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * @desc 房间管理员操作执行成功消息
 */
class RoomManagerSortMessage : AbsRoomMessage {
    /**
     * Only the constructors assign this list. It is volatile so that a list set on one thread is
     * seen by readers on other threads.
     */
    @Volatile
    var administrators: ArrayList<BaseUserEntity>? = null
        private set

    @Throws(JSONException::class)
    internal constructor(minIMVersion: Int, json: JSONObject) : super(minIMVersion, json) {
        val content = json.getJSONObject("content")
        // getJSONObject and getJSONArray throw JSONException when the key is missing, and build
        // then returns null instead of a message.
        val administratorsArray = content.getJSONArray("administrators")
        val length = administratorsArray.length()
        administrators = ArrayList(length)
        for (index in 0 until length) {
            val administrator = administratorsArray.optJSONObject(index)
            // Entries for which onParserUserInfo returns null are dropped. For example, three
            // array entries with one unparsable entry give a list of two.
            val user = super.onParserUserInfo(administrator)
            if (user != null) {
                administrators?.add(user)
            }
        }
    }


    constructor(builder: Builder) : super(builder, RoomManagerSortMessage.ACTION, builder.minIMVersion) {
        administrators = builder.administrators
    }

    override fun isValid(): Boolean {
        // Only a Builder-made message can have a null list here, because parsing always assigns
        // one, even when the array is empty.
        return administrators != null && super.isValid()
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject? {
        val administrators = JSONObject()
        val administratorsArray = JSONArray()
        val administratorList = this.administrators
        // A null list still serializes, as an empty "administrators" array.
        if (administratorList != null) {
            for (temp in administratorList) {
                administratorsArray.put(temp.toJsonObject())
            }
        }
        administrators.put("administrators", administratorsArray)
        return administrators
    }

    class Builder : AbsRoomMessage.Builder<RoomManagerSortMessage, Builder> {

        internal var administrators: ArrayList<BaseUserEntity>? = null

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        constructor() : super(VERSION)


        fun setAdministrators(administrators: ArrayList<BaseUserEntity>?): Builder {
            this.administrators = administrators
            return this
        }

        override fun build(): RoomManagerSortMessage? {

            if (jsonObject == null)
                return RoomManagerSortMessage(this)
            else {
                try {
                    return RoomManagerSortMessage(minIMVersion, jsonObject!!)
                } catch (e: JSONException) {

                }
            }
            return null
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    companion object {
        @JvmStatic
        val ACTION = "ROOM_MANAGER_SORT"
        private const val VERSION = 24
    }

}
