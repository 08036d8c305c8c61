package com.pelnoren.chunk.model.user.charm

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * Description :魅力值特权 (a decoration a charm stage unlocks: its item id, decoration type,
 * title and icon)
 */
class CharmPrivilegeInfoEntity(jsonObject: JSONObject?) : IEntity {

    var itemId: String? = null
    var type: String? = null
    var title: String? = null
    var icon: String? = null

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            itemId = it.optString("itemId")
            type = it.optString("type")
            title = it.optString("title")
            icon = it.optString("icon")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !itemId.isNullOrEmpty() && !type.isNullOrEmpty()
    }
}
