/*
 * Holds a couple's sweetness figures (total value, first-use timestamp, used count) on top of the
 * memento base data. It is filled either from JSON or from a Parcel. The JSON path hands the
 * nested "info" object to the base class and reads the three counters from the top level. The
 * Parcel path reads the counters after the base class data, in the order writeToParcel writes
 * them.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.cp.BaseMementoInfo
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 甜蜜值(家主)
 */
class CoupleTokenEntity : BaseMementoInfo, IEntity, Parcelable {
    var totalCoupleNum: Long? = null// 总甜蜜值

    var firstUsedTime: Long? = null// 首次使用时间戳

    var usedNum: Int? = null// 已使用数量

    public override fun clone(): Any {
        return super<BaseMementoInfo>.clone()
    }

    constructor(jsonObject: JSONObject) : super(jsonObject) {
        this.initSelf(jsonObject)
    }

    /**
     * For a non-null object, missing keys become 0 through optInt/optLong, so these three fields
     * end up non-null.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            jsonObject.optJSONObject("info")?.let {
                super.initSelf(it)
            }
            this.usedNum = jsonObject.optInt("usedNum")
            this.totalCoupleNum = jsonObject.optLong("totalCoupleNum")
            this.firstUsedTime = jsonObject.optLong("firstUsedTime")
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        // These reads must come after the base class data and keep writeToParcel's order; a stored
        // null, or a value of another type, ends up null through the safe cast.
        this.usedNum = parcel.readValue(Int::class.java.classLoader) as? Int
        this.totalCoupleNum = parcel.readValue(Int::class.java.classLoader) as? Long
        this.firstUsedTime = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(usedNum)
        parcel.writeValue(totalCoupleNum)
        parcel.writeValue(firstUsedTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoupleTokenEntity> {
        override fun createFromParcel(parcel: Parcel): CoupleTokenEntity {
            return CoupleTokenEntity(parcel)
        }

        override fun newArray(size: Int): Array<CoupleTokenEntity?> {
            return arrayOfNulls(size)
        }
    }
}
