/*
 * Holds three integer display limits for a duet prompt, filled either from JSON or from a Parcel.
 * The value -1 marks any value that is missing. The Parcel constructor and writeToParcel must use
 * the same field order: dayShowCount, then maxShowCount, then showTime.
 */
package com.pelnoren.chunk.model.room.duet

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * <pre>
 *     desc   : 合唱半开放提示相关实体
 * </pre>
 */
class DuetPromptEntity : IEntity, Parcelable {

    /**
     * 当日最大展示次数
     */
    var dayShowCount = -1
        private set

    var maxShowCount = -1
        private set

    var showTime = -1
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Reads the ints in the same order that writeToParcel writes them. If only one side is
     * reordered, the fields are silently swapped.
     */
    constructor(parcel: Parcel) {
        dayShowCount = parcel.readInt()
        maxShowCount = parcel.readInt()
        showTime = parcel.readInt()
    }

    constructor(jsonObject: JSONObject?) : super() {
        initSelf(jsonObject)
    }

    /**
     * A null object resets all three fields to -1. A missing key also yields -1 through the optInt
     * default. Either way, assertSelfNonNull then returns false.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            dayShowCount = jsonObject.optInt("dayShowCount", -1)
            maxShowCount = jsonObject.optInt("maxShowCount", -1)
            showTime = jsonObject.optInt("showTime", -1)
        } else {
            dayShowCount = -1
            maxShowCount = -1
            showTime = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Zero counts as valid. Only a negative value, such as the -1 default, fails this check.
        return dayShowCount >= 0 && maxShowCount >= 0 && showTime >= 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dayShowCount)
        parcel.writeInt(maxShowCount)
        parcel.writeInt(showTime)
    }

    companion object CREATOR : Parcelable.Creator<DuetPromptEntity> {
        override fun createFromParcel(parcel: Parcel): DuetPromptEntity {
            return DuetPromptEntity(parcel)
        }

        override fun newArray(size: Int): Array<DuetPromptEntity?> {
            return arrayOfNulls(size)
        }
    }

}
