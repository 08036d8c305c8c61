/*
 * Records one gift sent in a voice room, flattening the nested room and gift objects of a JSON
 * record into plain fields. @Parcelize handles Parcel use through the primary constructor
 * properties. The JSON constructor starts from all defaults and fills the fields through initSelf.
 */
package com.pelnoren.chunk.model.user.gift

import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class VoiceRoomGiftDetailEntity(
    var roomId: String? = null,
    var roomCode: String? = null,
    var roomName: String? = null,
    var kd: Int = 0,
    var count: Int = 0,
    var giftId: String? = null,
    var giftName: String? = null,
    var giftIcon: String? = null,
    var sendTime: Long = 0
) : IEntity, Parcelable, Cloneable {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // If room or gift is absent, its fields stay null and assertSelfNonNull fails. If the
            // object is present but lacks a key, optString gives an empty string, which still
            // passes.
            jsonObject.optJSONObject("room")?.let {
                roomId = it.optString("roomId")
                roomCode = it.optString("roomCode")
                roomName = it.optString("name")
            }
            jsonObject.optJSONObject("gift")?.let {
                giftId = it.optString("giftId")
                giftName = it.optString("name")
                giftIcon = it.optString("icon")
            }
            kd = jsonObject.optInt("kd")
            count = jsonObject.optInt("count")
            sendTime = jsonObject.optLong("sendTime")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return giftId != null && giftName != null && giftIcon != null && roomId != null && roomName != null
    }
}
