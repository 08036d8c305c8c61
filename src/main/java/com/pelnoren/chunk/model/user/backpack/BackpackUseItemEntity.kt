/*
 * Parses the result of using a backpack item: an optional new decoration, an optional dress effect
 * and the item detail. The secondary constructor runs initSelf, and validity is decided only by
 * the parsed item.
 */
package com.pelnoren.chunk.model.user.backpack

import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.user.dress.BaseInfo

import org.json.JSONObject

/**
 * Description :使用背包道具返回详情
 */
data class BackpackUseItemEntity(
        var decoration: BaseInfo? = null,// 使用该物品获得的新装扮信息,无则为null
        var dressEffect: DressEffectInfo? = null,// 扫光
        var item: BackpackItemDetailEntity? = null// "items": {...}/"item": {}
) : IEntity {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // Each nested object is built only when its key exists, so it stays null otherwise.
            if (it.has("decoration")) decoration = BaseInfo(it.optJSONObject("decoration"))
            if (it.has("dressEffect")) dressEffect = DressEffectInfo(it.optJSONObject("dressEffect"))

            // The item detail may come under "items" or "item". "items" wins when both exist, and
            // the detail is built even when neither exists, in which case it receives a null
            // object.
            val itemsJson = if (it.has("items")) {
                it.optJSONObject("items")
            } else {
                it.optJSONObject("item")
            }
            item = BackpackItemDetailEntity(itemsJson)
        }
    }

    /**
     * This is false only when item is null, which happens when initSelf never received a JSON
     * object.
     */
    override fun assertSelfNonNull(): Boolean {
        return item?.assertSelfNonNull() ?: false
    }
}
