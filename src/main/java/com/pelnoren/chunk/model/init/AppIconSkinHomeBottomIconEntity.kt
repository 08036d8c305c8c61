/*
 * Holds the normal and tapped image strings of one bottom tab icon, filled from JSON or from a
 * Parcel.
 */
package com.pelnoren.chunk.model.init

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class AppIconSkinHomeBottomIconEntity : IEntity, Parcelable {


    var normal: String? = null
    var tap: String? = null


    constructor(json: JSONObject?) {
        this.initSelf(json)
    }

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        normal = parcel.readString()
        tap = parcel.readString()
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * A null object leaves both fields null. Otherwise optString sets both, so assertSelfNonNull
     * is true even when the keys are missing.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {

            normal = it.optString("normal")
            tap = it.optString("tap")

        }
    }

    /**
     * Fails for an icon built from a null object or unparcelled with null fields.
     */
    override fun assertSelfNonNull(): Boolean {
        return normal != null && tap != null
    }

    /**
     * Order matches the Parcel constructor: normal, then tap.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(normal)
        parcel.writeString(tap)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppIconSkinHomeBottomIconEntity> {
        override fun createFromParcel(parcel: Parcel): AppIconSkinHomeBottomIconEntity {
            return AppIconSkinHomeBottomIconEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppIconSkinHomeBottomIconEntity?> {
            return arrayOfNulls(size)
        }
    }
}
