/*
 * Carries a resource-configuration update made of a type string and an optional list of non-zero
 * ids. It is filled either by parsing a JSON "content" object or by copying Builder fields, and
 * Builder.build takes the JSON path whenever it holds a JSON object.
 */
package com.pelnoren.chunk.app.im.message.system

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONObject

/**
 * 指令：{$ACTION}
 * 描述:资源配置更新消息
 */
class ResConfMessage : AbsRoomMessage {

    private val ids: List<Int>?// sub content
    private val type: String // sub content

    constructor(minIMVersion: Int, json: JSONObject) : super(minIMVersion, json) {
        // getJSONObject throws if "content" is absent, so the JSON path requires that object.
        val cObj = json.getJSONObject("content")
        val type = cObj.optString("type")
        var ids: MutableList<Int>? = null
        if (cObj.has("ids")) {
            val array = cObj.optJSONArray("ids")
            if (array != null && array.length() > 0) {
                ids = ArrayList<Int>()
                // Zero entries are dropped, so [3, 0, 5] gives [3, 5]; if every entry is zero, as
                // in [0, 0], ids ends up null rather than empty.
                for (i in 0..array.length() - 1) {
                    val id = array.optInt(i)
                    if (id != 0) {
                        ids.add(id)
                    }
                }
                if (ids.size <= 0) {
                    ids = null
                }
            }
        }
        this.type = type ?: ""
        // ids is stored as a new read-only list, so updateIds never exposes the mutable working
        // list.
        this.ids = ids?.toList()
    }

    constructor(builder: Builder) : super(builder, ResConfMessage.ACTION, ResConfMessage.VERSION) {
        this.type = builder.type
        this.ids = builder.ids
    }

    val updateType: String
        get() = type

    val updateIds: List<Int>?
        get() = ids

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder(minVersion: Int, jsonObject: JSONObject?) : AbsRoomMessage.Builder<ResConfMessage, Builder>(minVersion, jsonObject) {
        /**
         * type is a val fixed to "", so any message built from Builder fields has an empty
         * updateType.
         */
        internal val type: String = ""
        internal var ids: List<Int>? = null

        override fun build(): ResConfMessage {
            val jsonObject = this.jsonObject
            return if (jsonObject != null) {
                ResConfMessage(minIMVersion, jsonObject)
            } else ResConfMessage(this)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    companion object {
        const val ACTION = "RESOURCE_CONFIG_UPDATED"
        const val VERSION = 1
    }
}
