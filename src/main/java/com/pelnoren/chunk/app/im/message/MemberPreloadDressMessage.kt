/*
 * Carries the PRELOAD_RESOURCES room message, whose content holds a list of MemberPreloadDressInfo
 * entries. Parsing wraps each element of content.preloadDressInfo, and serialization converts each
 * entry back with toJson. Builder.build returns null instead of throwing when the JSON cannot be
 * parsed.
 */
package com.pelnoren.chunk.app.im.message

import com.pelnoren.chunk.model.room.MemberPreloadDressInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * (暂时)房间内预加载麦位列表通知
 */
class MemberPreloadDressMessage : AbsRoomMessage {
    companion object {
        const val ACTION: String = "PRELOAD_RESOURCES"
        const val VERSION: Int = 28
    }

    /**
     * This is null rather than an empty list when the array is missing or empty, so readers must
     * handle null.
     */
    var preloadDressInfo: MutableList<MemberPreloadDressInfo>?

    constructor(minIMVersion: Int, json: JSONObject) : super(minIMVersion, json) {
        preloadDressInfo = null
        json.getJSONObject("content").optJSONArray("preloadDressInfo")?.let { it ->
            if (it.length() > 0) {
                preloadDressInfo = mutableListOf()
                for (i in 0 until it.length()) {
                    // optJSONObject yields null for a non-object element, and that null goes
                    // straight to the MemberPreloadDressInfo constructor.
                    preloadDressInfo!!.add(MemberPreloadDressInfo(it.optJSONObject(i)))
                }
            }
        }
    }

    constructor(builder: MemberPreloadDressMessage.Builder) : super(
        builder,
        ACTION,
        VERSION
    ) {
        this.preloadDressInfo = builder.preloadDressInfo
    }


    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            // The array is attached only when it has entries, so a null or empty list produces an
            // empty content object.
            JSONArray().apply {
                this@MemberPreloadDressMessage.preloadDressInfo?.forEach {
                    put(it.toJson())
                }
                if (length() > 0) {
                    // 把数组写入外层的 JSONObject
                    put("preloadDressInfo", this)
                }
            }
        }
    }

    class Builder : AbsRoomMessage.Builder<MemberPreloadDressMessage, Builder> {
        internal val preloadDressInfo: MutableList<MemberPreloadDressInfo>? = null

        constructor(minVersion: Int, json: JSONObject) : super(minVersion, json)

        override fun getSubBuilder(): MemberPreloadDressMessage.Builder {
            return this
        }

        /**
         * A JSONException from parsing, such as a missing content object, yields null. Other
         * exception types still propagate.
         */
        public override fun build(): MemberPreloadDressMessage? {
            if (jsonObject != null) {
                return try {
                    MemberPreloadDressMessage(minIMVersion, jsonObject!!)
                } catch (e: JSONException) {
                    null
                }
            } else {
                return MemberPreloadDressMessage(this)
            }
        }
    }
}
