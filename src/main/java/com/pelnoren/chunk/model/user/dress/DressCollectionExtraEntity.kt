/*
 * Parses the extra data of a dress collection: a list of ranked users, a list of buff strings and
 * a show flag. Each list is stored only when its JSON array exists and has at least one entry. An
 * empty or missing array resets the property to null, so callers see null rather than an empty
 * collection. The setters are private, so after construction only initSelf writes these fields.
 */
package com.pelnoren.chunk.model.user.dress

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class DressCollectionExtraEntity: IEntity {
    var rankList: ArrayList<BaseUserEntity>? = null // 会员排名列表
        private set
    var decorationBuff: Array<String>? = null // 装扮收集获得的buff
        private set
    var isShowDecoration: Boolean? = null // 是否显示装扮
        private set

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        val ranksArray = jsonObject?.optJSONArray("ranks")
        if (ranksArray != null && ranksArray.length() > 0) {
            // Each array slot becomes a BaseUserEntity, including slots that are not objects, for
            // which optJSONObject gives null.
            ArrayList<BaseUserEntity>().let {
                for (i in 0 until ranksArray.length()) {
                    val itemData = ranksArray.optJSONObject(i)
                    it.add(BaseUserEntity(itemData))
                }
                rankList = it
            }
        } else {
            rankList = null
        }
        val bufferArray = jsonObject?.optJSONArray("decorationBuff")
        if (bufferArray != null && bufferArray.length() > 0) {
            // The array is prefilled with empty strings, then overwritten slot by slot; optString
            // turns non-string entries into their text form.
            Array(bufferArray.length()) { "" }.let {
                for (i in 0 until bufferArray.length()) {
                    val itemData = bufferArray.optString(i)
                    it[i] = itemData
                }
                decorationBuff = it
            }
        } else {
            decorationBuff = null
        }
        // Null means the key was absent. Otherwise 1 maps to true and any other value maps to
        // false, including a non-numeric one that optInt reads as 0.
        isShowDecoration = if (jsonObject != null && jsonObject.has("isShowDecoration")) jsonObject.optInt("isShowDecoration") == 1 else null
    }

    override fun assertSelfNonNull(): Boolean {
        // Returns true when either list has entries, i.e. the entity carries ranks or buffs.
        return !((rankList == null || rankList.isNullOrEmpty()) && (decorationBuff == null || decorationBuff.isNullOrEmpty()))
    }
}
