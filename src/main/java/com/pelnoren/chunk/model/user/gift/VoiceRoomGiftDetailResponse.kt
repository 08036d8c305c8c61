/*
 * Wraps one page of voice room gift records with their total, parsing each JSON array item into a
 * VoiceRoomGiftDetailEntity.
 */
package com.pelnoren.chunk.model.user.gift

import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class VoiceRoomGiftDetailResponse(
    var total: Int = 0,
    var records: List<VoiceRoomGiftDetailEntity>? = null
) : IEntity, Parcelable, Cloneable {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            total = jsonObject.optInt("total")
            val arr = jsonObject.optJSONArray("records")
            // Every array slot becomes an entity, even one that is not an object, because a null
            // slot just leaves the defaults. A missing records key gives null, which
            // assertSelfNonNull reports as invalid.
            records = if (arr != null) {
                val list = ArrayList<VoiceRoomGiftDetailEntity>()
                for (i in 0 until arr.length()) {
                    list.add(VoiceRoomGiftDetailEntity(arr.optJSONObject(i)))
                }
                list
            } else {
                null
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return records != null
    }
}
