/*
 * Represents a claw doll user built from JSON or a Parcel, keeping ids, token and diamond
 * balances, nickname and avatar. JSON keys differ from field names: id maps to clawDollUserId,
 * partyId to partyUserId and token to coinBalance. The Parcel constructor runs the JSON path with
 * null to keep the defaults, then reads fields in writeToParcel's order.
 */
package com.pelnoren.chunk.model.claw.home

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

open class ClawDollUserEntity : IEntity, Parcelable {
    var clawDollUserId: String? = null
    var partyUserId: String? = null
    var coinBalance: Long = 0
    var diamond: Long = 0
    var nickname: String? = null
    var avatar: String? = null

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        clawDollUserId = parcel.readString()
        partyUserId = parcel.readString()
        coinBalance = parcel.readLong()
        diamond = parcel.readLong()
        nickname = parcel.readString()
        avatar = parcel.readString()
    }

    public override fun clone() = super.clone()

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            clawDollUserId = jsonObject.optString("id")
            partyUserId = jsonObject.optString("partyId")
            coinBalance = jsonObject.optLong("token", 0)
            diamond = jsonObject.optLong("diamond", 0)
            nickname = jsonObject.optString("nickname")
            avatar = jsonObject.optString("avatar")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Valid only when both ids are non-empty, and since optString yields an empty string for
        // absent keys, a missing id fails.
        return !TextUtils.isEmpty(clawDollUserId) && !TextUtils.isEmpty(partyUserId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clawDollUserId)
        parcel.writeString(partyUserId)
        parcel.writeLong(coinBalance)
        parcel.writeLong(diamond)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
    }

    override fun toString(): String {
        // Emits the same keys initSelf reads, with every value quoted as a string, and leaves out
        // nickname and avatar.
        return """{"id":"$clawDollUserId","partyId":"$partyUserId","token":"$coinBalance","diamond":"$diamond"}"""
    }

    val userId: Int
        get() = clawDollUserId!!.toInt()

    companion object CREATOR : Parcelable.Creator<ClawDollUserEntity> {
        override fun createFromParcel(parcel: Parcel): ClawDollUserEntity {
            return ClawDollUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<ClawDollUserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
