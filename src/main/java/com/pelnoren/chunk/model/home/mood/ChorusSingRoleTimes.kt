/*
 * Holds two integers, c and t, parsed from JSON or a Parcel, with -1 meaning not set.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class ChorusSingRoleTimes : IEntity, Parcelable {

    /**
     * 轮数
     */
    var c = -1

    /**
     * 时长
     */
    var t = -1

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(c: Int, t: Int) : this(null) {
        this.c = c
        this.t = t
    }

    /**
     * A null object keeps both at -1, and a missing key also yields -1.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            c = optInt("c", -1)
            t = optInt("t", -1)
        }
    }

    /**
     * Only c is checked, so t may still be -1 when this returns true.
     */
    override fun assertSelfNonNull(): Boolean {
        return c > 0
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes c then t. createFromParcel reads its arguments left to right, so this order must
        // match.
        parcel.writeInt(c)
        parcel.writeInt(t)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChorusSingRoleTimes> {
        override fun createFromParcel(parcel: Parcel): ChorusSingRoleTimes {
            return ChorusSingRoleTimes(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<ChorusSingRoleTimes?> {
            return arrayOfNulls(size)
        }
    }
}
