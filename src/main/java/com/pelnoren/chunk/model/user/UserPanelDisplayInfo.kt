/*
 * Carries a panel tag type and a duration, parsed from JSON or passed between components through a
 * Parcel. assertSelfNonNull treats the object as usable only when the tag is non-empty and the
 * duration is positive.
 */
package com.pelnoren.chunk.model.user

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import kotlin.jvm.JvmField

import org.json.JSONObject

data class UserPanelDisplayInfo(
        var tagType: String = "",

        var duration: Int = 0) : IEntity, Parcelable, Cloneable {

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }


    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            jsonObject.apply {
                // Missing keys give an empty tag and zero duration, which assertSelfNonNull
                // rejects; a null object keeps the current values.
                tagType = optString("tagType")
                duration = optInt("duration")
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return tagType.isNotEmpty() && duration > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(tagType)
            writeInt(duration)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserPanelDisplayInfo> = object : Parcelable.Creator<UserPanelDisplayInfo> {
            override fun createFromParcel(parcel: Parcel): UserPanelDisplayInfo {
                return parcel.run {
                    // Reads in the order writeToParcel wrote, string then int, which matches the
                    // constructor's parameter order.
                    UserPanelDisplayInfo(readString(), readInt())
                }
            }

            override fun newArray(size: Int): Array<UserPanelDisplayInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
