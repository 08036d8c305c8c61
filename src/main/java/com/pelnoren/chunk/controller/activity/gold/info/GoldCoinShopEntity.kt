/*
 * Parses a shop response into a category list, a product list and a pack. A missing "classifies"
 * or "products" array leaves that list null rather than empty. Each product gets its
 * isShowProductType from the top-level object, so all products share one value. assertSelfNonNull
 * accepts every instance.
 */
package com.pelnoren.chunk.controller.activity.gold.info

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class GoldCoinShopEntity(
    var classifies: List<GoldCoinClassifyEntity>? = null,
    var products: List<GoldCoinProductsEntity>? = null,
    var pack: GoldCoinPackEntity? = null
    ) : IEntity {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            val jsonArray = optJSONArray("classifies")
            classifies = jsonArray?.let {
                ArrayList<GoldCoinClassifyEntity>().apply {
                    for (index in 0 until it.length()) {
                        // optJSONObject yields null for a non-object entry. That entity then keeps
                        // its defaults with id -1 but is still added.
                        add(GoldCoinClassifyEntity(it.optJSONObject(index)))
                    }
                }
            }

            val array = optJSONArray("products")
            products = array?.let {
                ArrayList<GoldCoinProductsEntity>().apply {
                    for (index in 0 until it.length()) {
                        GoldCoinProductsEntity(it.optJSONObject(index)).also { entity ->
                            entity.setIsShowProductType(optInt("isShowProductType", 0))
                            add(entity)
                        }

                    }
                }
            }


            // A pack object is built even when "pack" is absent, in which case it receives null.
            pack = GoldCoinPackEntity(optJSONObject("pack"))
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
