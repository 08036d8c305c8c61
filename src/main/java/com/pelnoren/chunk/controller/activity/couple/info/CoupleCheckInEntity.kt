/*
 * Check-in result with the couple's count, the total count, status and check-in duration. It is
 * filled from JSON and carried in a Parcel in the fixed order of writeToParcel. Unlike the other
 * couple entities, its fields have public setters.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 签到
 */
class CoupleCheckInEntity : IEntity, Parcelable {

    var checkInStatus: Int = 0
    var totalCoupleNum: Long = 0
    var coupleNum: Long = 0
    var checkInDuration: Int = 0

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * A null object leaves all values at 0; the JSON keys spell "checkin" in lower case.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            checkInStatus = optInt("checkinStatus")
            totalCoupleNum = optLong("totalCoupleNum")
            coupleNum = optLong("coupleNum")
            checkInDuration = optInt("checkinDuration")
        }
    }

    /**
     * Passing null parses nothing, so the parcel values below are the only ones set.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        checkInStatus = parcel.readInt()
        totalCoupleNum = parcel.readLong()
        coupleNum = parcel.readLong()
        checkInDuration = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(checkInStatus)
        parcel.writeLong(totalCoupleNum)
        parcel.writeLong(coupleNum)
        parcel.writeInt(checkInDuration)
    }

    /**
     * Always true, so every instance counts as valid.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoupleCheckInEntity> {
        override fun createFromParcel(parcel: Parcel): CoupleCheckInEntity {
            return CoupleCheckInEntity(parcel)
        }

        override fun newArray(size: Int): Array<CoupleCheckInEntity?> {
            return arrayOfNulls(size)
        }
    }
}
