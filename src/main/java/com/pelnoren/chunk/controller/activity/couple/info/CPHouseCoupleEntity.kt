/*
 * Extends the couple record with dress data, check-in status, renewal text, release gold cost and
 * a position-exchange flag. Both the JSON and the parcel layouts are the parent's layout followed
 * by these extra fields, so parent fields are always read and written first.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class CPHouseCoupleEntity : CPCoupleEntity, Parcelable {

    var coupleDressEntity: CoupleDressEntity? = null
        private set

    var checkInStatus: Int = 0//签到状态
        private set

    var resumeNotice: String? = null//续费提醒文案
        private set

    var goldNumOfRelease: Int = 0//释放需要金币数
        private set

    var exchangePosition :Boolean = false
        private set

    /**
     * The parent constructor already ran this initSelf, but this class's property initializers
     * then reset the new fields to their defaults. initSelf must therefore run again here, which
     * means parent fields are parsed twice.
     */
    constructor(jsonObject: JSONObject?) : super(jsonObject) {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        jsonObject?.apply {
            val dressPairJsonObject = optJSONObject("dressPair")
            // Unlike the parent's user pair, a missing "dressPair" clears the value to null.
            coupleDressEntity = if (null != dressPairJsonObject) CoupleDressEntity(dressPairJsonObject) else null
            checkInStatus = optInt("checkinStatus")
            resumeNotice = optString("resumeNotice")
            goldNumOfRelease = optInt("goldNumOfRelease")
            // True only for exactly 1; 0, 2 or a missing key all give false.
            exchangePosition = optInt("exchangePosition",0) == 1
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        coupleDressEntity = parcel.readParcelableCompat(CoupleDressEntity::class.java.classLoader, CoupleDressEntity::class.java)
        checkInStatus = parcel.readInt()
        resumeNotice = parcel.readString()
        goldNumOfRelease = parcel.readInt()
        // The flag travels as one byte, 1 or 0, matching writeToParcel.
        exchangePosition = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(coupleDressEntity, flags)
        parcel.writeInt(checkInStatus)
        parcel.writeString(resumeNotice)
        parcel.writeInt(goldNumOfRelease)
        parcel.writeByte(if (exchangePosition) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Declaring its own CREATOR makes parcel lookups build this subclass instead of the parent
     * type.
     */
    companion object CREATOR : Parcelable.Creator<CPHouseCoupleEntity> {
        override fun createFromParcel(parcel: Parcel): CPHouseCoupleEntity {
            return CPHouseCoupleEntity(parcel)
        }

        override fun newArray(size: Int): Array<CPHouseCoupleEntity?> {
            return arrayOfNulls(size)
        }
    }
}
