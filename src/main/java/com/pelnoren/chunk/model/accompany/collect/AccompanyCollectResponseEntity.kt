/*
 * Reads the JSON "ids" array into an IntArray. ids stays null when the input or array is missing
 * or empty, or when any element fails to parse, and assertSelfNonNull reports whether at least one
 * id was kept.
 */
package com.pelnoren.chunk.model.accompany.collect

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class AccompanyCollectResponseEntity(jsonObject: JSONObject?) : IEntity {
    var ids: IntArray? = null
        private set

    init {
        initSelf(jsonObject)
    }

    override fun assertSelfNonNull(): Boolean {
        return ids != null && ids!!.isNotEmpty()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        ids = null
        if (jsonObject == null) return
        val jsonArray = jsonObject.optJSONArray("ids")
        if (jsonArray != null) {
            val size = jsonArray.length()
            if (size > 0) {
                ids = IntArray(size)
                for (i in 0 until size) {
                    // 任一id无法解析时整个列表作废
                    val id = jsonArray.optString(i).toIntOrNull() ?: run {
                        // Dropping the partly filled array means one bad entry, e.g. ["3","x"],
                        // leaves ids null rather than a half-filled array.
                        ids = null
                        return
                    }
                    ids!![i] = id
                }
            }
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
