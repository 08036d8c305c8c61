/*
 * Holds a shop category with an id, a localized name and an icon, parsed from JSON. isSelected is
 * declared in the body, so it is excluded from the data class's equals, hashCode, toString and
 * copy.
 */
package com.pelnoren.chunk.controller.activity.gold.info

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

import org.json.JSONObject

data class GoldCoinClassifyEntity(
    var classifyId: Int = -1,
    var name: MultiLanguageString? = null,
    var icon: String? = null
) : IEntity {

    var isSelected = false

    constructor(jsonObject: JSONObject?) : this() {
        // A null JSON object leaves all of the defaults in place.
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            // A missing id stays at -1, which makes assertSelfNonNull return false.
            classifyId = optInt("classifyId", -1)
            name = MultiLanguageString(optJSONObject("name"))
            icon = optString("icon")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return classifyId != -1
    }
}
