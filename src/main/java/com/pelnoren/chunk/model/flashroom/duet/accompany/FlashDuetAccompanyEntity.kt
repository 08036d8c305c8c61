/*
 * Parses a song's id, name and singers from JSON, and toJson writes the same three keys back out.
 * Singer strings that are empty are dropped. An empty singers array becomes null. An array holding
 * only empty strings becomes an empty array. isValid is a separate flag that callers can set, and
 * neither parsing nor assertSelfNonNull reads it.
 */
package com.pelnoren.chunk.model.flashroom.duet.accompany

import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FlashDuetAccompanyEntity(json: JSONObject?) : IEntity {
    var beatId = 0
        private set
    var beatName: String? = null
        private set
    var singers: Array<String>? = null
        private set
    /** 自定义属性 用于表示是否是有效的歌曲信息 */
    var isValid = true

    init {
        initSelf(json)
    }

    /**
     * 克隆
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * 转换为json
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            // A JSONException is swallowed, and the object is returned with whatever keys were put
            // before the failure.
            try {
                put("beatId", beatId)
                put("beatName", beatName ?: "")
                put("singers", JSONArray().apply {
                    // Null singers are written as an empty array, which initSelf reads back as
                    // null.
                    singers?.forEach { singer -> put(singer) }
                })
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * 实体赋值
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            beatId = jsonObject.optInt("beatId")
            beatName = jsonObject.optString("beatName")
            singers = jsonObject.optJSONArray("singers")
                    ?.run {
                        // A zero-length array maps to null. Otherwise the filtered list is
                        // converted to an array, even if it ends up empty.
                        if (length() > 0) {
                            val tempList = ArrayList<String>()
                            for (index in 0 until length()) {
                                optString(index)?.run { if (isNotEmpty()) tempList.add(this) }
                            }
                            tempList
                        } else {
                            null
                        }
                    }
                    ?.run { toTypedArray() }
        } else {
            beatId = 0
            beatName = null
            singers = null
        }
    }

    /**
     * 检查实体不为null
     */
    override fun assertSelfNonNull(): Boolean = !beatName.isNullOrEmpty() && AccompanyConfig.isOfficeAccompany(beatId)//只支持官方曲库歌曲
}
