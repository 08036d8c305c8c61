package com.pelnoren.chunk.model.user.level.newlevel

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * A decoration a level unlocks: its item id, decoration type, title and icon.
 */
class LevelPrivilegeInfoEntity(jsonObject: JSONObject?) : IEntity {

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
        jsonObject?.run {
            itemId = optString("itemId")
            type = optString("type")
            title = optString("title")
            icon = optString("icon")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !itemId.isNullOrEmpty() && !type.isNullOrEmpty()
    }
}
