/*
 * Holds the top home background image string, read from JSON or from a Parcel.
 */
package com.pelnoren.chunk.model.init

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class AppIconSkinHomeTopEntity : IEntity, Parcelable {

    // 背景
    var topBackground: String? = null

    constructor(json: JSONObject?) {
        this.initSelf(json)
    }

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        topBackground = parcel.readString()
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * A null object sets topBackground to null through ?.; any other object gets a non-null string
     * from optString, even without the key.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        topBackground = jsonObject?.optString("topBackground")
    }

    /**
     * This check fails only when the entity came from a null object or from a Parcel holding null.
     */
    override fun assertSelfNonNull(): Boolean {
        return topBackground != null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(topBackground)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppIconSkinHomeTopEntity> {
        override fun createFromParcel(parcel: Parcel): AppIconSkinHomeTopEntity {
            return AppIconSkinHomeTopEntity(parcel)
        }

        override fun newArray(size: Int): Array<AppIconSkinHomeTopEntity?> {
            return arrayOfNulls(size)
        }
    }
}
