/*
 * Holds member preload dress settings: a gender, integer item ids and an effects object. initSelf
 * reads them from JSON and toJson writes them back in the same shape, so items [3, 5] come out as
 * [3, 5].
 */
package com.pelnoren.chunk.model.room

import org.json.JSONArray
import org.json.JSONObject

class MemberPreloadDressInfo : IEntity {
    var gender: String? = null
    var items: IntArray? = null
    var effects: MemberPreloadEffectInfo? = null

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            gender = jsonObject.optString("gender")
            val itemsJson = jsonObject.optJSONArray("items")
            // An absent or empty items array leaves items null, and entries that are not numbers
            // become 0.
            if (itemsJson != null && itemsJson.length() > 0) {
                val size = itemsJson.length()
                val list = mutableListOf<Int>()
                for (i in 0 until size) {
                    list.add(itemsJson.optInt(i))
                }
                items = list.toIntArray()
            }

            // The effects object is built even when the effects key is missing, and then both of
            // its counters keep their default of 0.
            effects = MemberPreloadEffectInfo(jsonObject.optJSONObject("effects"))
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        // org.json removes the key when the value is null, so a null gender is left out of the
        // output.
        json.put("gender", gender)
        if (items != null && items!!.isNotEmpty()) {
            val itemsJson = JSONArray()
            items!!.forEach {
                itemsJson.put(it)
            }
            json.put("items", itemsJson)
        }
        if (effects != null) {
            json.put("effects", effects!!.toJson())
        }
        return json
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
