/*
 * Holds one stacking level of a decoration buff, with its type and two integer flags, and moves it
 * between JSON (through initSelf) and a Parcel (through the Parcel constructor and writeToParcel).
 * The Parcel constructor chains to the JSON constructor with null, which keeps the defaults. It
 * then reads four values in the same order writeToParcel writes them: int, string, int, int.
 */
package com.pelnoren.chunk.model.user.dress

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class DressSuperpositionsEntity: IEntity, Parcelable {
    var superposition = 0
    var type: String? = null
    var isUnlock: Int = 0
    var isNew: Int = 0

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : this(null) {
        superposition = parcel.readInt()
        type = parcel.readString()
        isUnlock = parcel.readInt()
        isNew = parcel.readInt()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            superposition = it.optInt("superposition")
            // optString gives an empty string for a missing type, so only an instance built from
            // null JSON has a null type, and that null passes through the parcel unchanged.
            type = it.optString("type")
            isUnlock = it.optInt("isUnlock")
            isNew = it.optInt("isNew")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // A level of 0, the default for a missing key or null JSON, marks the entry as empty.
        return superposition > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(superposition)
        parcel.writeString(type)
        parcel.writeInt(isUnlock)
        parcel.writeInt(isNew)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DressSuperpositionsEntity> {
        override fun createFromParcel(parcel: Parcel): DressSuperpositionsEntity {
            return DressSuperpositionsEntity(parcel)
        }

        override fun newArray(size: Int): Array<DressSuperpositionsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
