/*
 * Holds daily and total counts for two guide sections, dress and more, read from nested JSON
 * objects and carried through a Parcel as four ints. assertSelfNonNull accepts the object only
 * when all four counts are positive.
 */
package com.pelnoren.chunk.model.user

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import kotlin.jvm.JvmField

import org.json.JSONObject

data class UserPanelGuideInfo(
        var dressDaily: Int = 0,
        var dressTotal: Int = 0,
        var moreDaily: Int = 0,
        var moreTotal: Int = 0) : IEntity, Parcelable, Cloneable {

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }


    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            jsonObject.apply {
                // Each section is optional; when one is absent its two counts keep their current
                // values, zero for a new instance, so assertSelfNonNull fails.
                optJSONObject("dress")?.let {
                    dressDaily = it.optInt("daily")
                    dressTotal = it.optInt("total")
                }
                optJSONObject("more")?.let {
                    moreDaily = it.optInt("daily")
                    moreTotal = it.optInt("total")
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return dressDaily > 0 && dressTotal > 0 && moreDaily > 0 && moreTotal > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // The write order must match the constructor order used by createFromParcel, since a
            // Parcel is read back by position.
            writeInt(dressDaily)
            writeInt(dressTotal)
            writeInt(moreDaily)
            writeInt(moreTotal)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserPanelGuideInfo> = object : Parcelable.Creator<UserPanelGuideInfo> {
            override fun createFromParcel(parcel: Parcel): UserPanelGuideInfo {
                return parcel.run {
                    // Positional reads map to dressDaily, dressTotal, moreDaily and moreTotal;
                    // swapping any write line above would swap these fields.
                    UserPanelGuideInfo(readInt(), readInt(), readInt(), readInt())
                }
            }

            override fun newArray(size: Int): Array<UserPanelGuideInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
