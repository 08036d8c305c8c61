/*
 * Invited-user record that adds an expiry time to the fields handled by BaseUserEntity. JSON
 * parsing and parceling both defer to the base first and then handle expireTime, so its parcel
 * slot comes after all base fields.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class CoupleInvitedUserEntity : BaseUserEntity, IEntity, Parcelable {
    var expireTime: Long = 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Qualified to pick IEntity's clone, since the class inherits from more than one
        // supertype.
        return super<IEntity>.clone()
    }

    constructor(json: JSONObject?) : super(json)

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        jsonObject?.apply {
            // A missing key gives 0.
            expireTime = optLong("expireTime")
        }
    }

    /**
     * The base reads its own fields first, matching writeToParcel below.
     */
    constructor(parcel: Parcel) : super(parcel) {
        expireTime = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeLong(expireTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoupleInvitedUserEntity> {
        override fun createFromParcel(parcel: Parcel): CoupleInvitedUserEntity {
            return CoupleInvitedUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<CoupleInvitedUserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
