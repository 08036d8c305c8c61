/*
 * Parses a room label category into a type id and its list of labels, with each array element
 * built as a RoomLabelListEntity.
 */
package com.pelnoren.chunk.model.room

import org.json.JSONObject

open class RoomLabelEntity : IEntity {

    var tagId: Int = 0 // 类型Id
    var tags: MutableList<RoomLabelListEntity>? = null // 标签列表

    constructor() : this(null)
    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A null object leaves tags null; otherwise tags is a fresh list, which stays empty when
        // the array is absent.
        jsonObject?.apply {
            tagId = optInt("tagId")
            tags = ArrayList()
            val tagJson = optJSONArray("tags")
            tagJson?.apply {
                for (i in 0 until length()) {
                    val jsonObject = optJSONObject(i)
                    tags?.add(RoomLabelListEntity(jsonObject))
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean = true
}
