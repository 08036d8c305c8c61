/*
 * Builds one backpack record from a JSON object: the constructor runs initSelf, which copies the
 * plain fields and builds the nested treasure, decoration and memento objects. A null object
 * leaves every field null.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.info

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class BackpackRecordInfo(jsonObject : JSONObject?) : IEntity{
    var type: String? = null
    var name: String? = null
    var num: Int? = null
    var createTime: String? = null
    var treasureInfo: TreasureInfo? = null
    var decoration: DecorationInfo? = null
    var memento: MementoInfo? = null
    init {
        initSelf(jsonObject)
    }
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            type = it.optString("type")
            name = it.optString("name")
            num = it.optInt("num")
            // A missing createTime becomes "0" rather than an empty string.
            createTime = it.optString("createTime","0")
            // treasureInfo is built even when "treasure" is absent, while decoration and memento
            // stay null unless their objects exist.
            treasureInfo = TreasureInfo(it.optJSONObject("treasure"))
            it.optJSONObject("decoration")?.let {
                decoration = DecorationInfo(it.optString("type"),it.optInt("day"),it.optString("icon"))
            }
            it.optJSONObject("memento")?.let {
                memento = MementoInfo(it)
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }


}
