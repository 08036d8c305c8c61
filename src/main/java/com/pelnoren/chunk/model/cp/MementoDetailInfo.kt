/*
 * Memento details that extend BaseMementoInfo with a first couple number, a couple number and a
 * description text, built from JSON or from a Parcel.
 */
package com.pelnoren.chunk.model.cp

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * note:记忆的详细信息
 */
class MementoDetailInfo : BaseMementoInfo, Parcelable {
    var firstCoupleNum = 0
    var coupleNum = 0
    var cpNumDescription: String? = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reads the own fields after the base fields, in the same order writeToParcel writes them;
     * changing one side without the other shifts every later field.
     */
    constructor(parcel: Parcel) : super(parcel) {
        firstCoupleNum = parcel.readInt()
        coupleNum = parcel.readInt()
        cpNumDescription = parcel.readString()
    }

    constructor(jsonObject: JSONObject?) : super(jsonObject) {
        initSelf(jsonObject)
    }

    /**
     * Missing keys give 0 for both counts and an empty string for the description. A null object
     * leaves the defaults as they are.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        if (jsonObject != null) {
            firstCoupleNum = jsonObject.optInt("firstCoupleNum")
            coupleNum = jsonObject.optInt("coupleNum")
            cpNumDescription =  jsonObject.optString("cpNumDescription")
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(firstCoupleNum)
        parcel.writeInt(coupleNum)
        parcel.writeString(cpNumDescription)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable creator that rebuilds instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<MementoDetailInfo> {
        override fun createFromParcel(parcel: Parcel): MementoDetailInfo {
            return MementoDetailInfo(parcel)
        }

        override fun newArray(size: Int): Array<MementoDetailInfo?> {
            return arrayOfNulls(size)
        }
    }
}
