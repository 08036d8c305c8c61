/*
 * Describes one ranking period by its period number, a count and start and end timestamps. It is
 * parsed from each object in SingerDuelRankingEntity's "periods" array. It is parceled through the
 * parent's writeTypedList and rebuilt by createTypedArrayList using this class's CREATOR. The
 * Parcel constructor passes null JSON so that only parcel data fills the fields.
 */
package com.pelnoren.chunk.model.voicechat.singerduel.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 周开始结束时间数据
 */
class SingerDuelRankingPeriodsEntity(jsonObject: JSONObject?) : IEntity, Parcelable {
    var period = 0
        private set
    var num = 0
        private set
    var startTime: Long = 0
        private set
    var endTime: Long = 0
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()!!
    }

    /**
     * optInt and optLong without defaults yield 0, so a missing key reads as 0 and null input
     * leaves every field at 0.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            period = jsonObject.optInt("period")
            num = jsonObject.optInt("num")
            startTime = jsonObject.optLong("startTime")
            endTime = jsonObject.optLong("endTime")
        }
    }

    /**
     * Always true, so period entries are never filtered out.
     */
    override fun assertSelfNonNull() = true

    /**
     * This four-field order must match the reads below; swapping an Int and a Long would fail the
     * casts there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(period)
        parcel.writeValue(num)
        parcel.writeValue(startTime)
        parcel.writeValue(endTime)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        period = parcel.readValue(Int::class.java.classLoader) as Int
        num = parcel.readValue(Int::class.java.classLoader) as Int
        // writeValue tags a Long as a Long, so readValue returns a Long matching this cast.
        startTime = parcel.readValue(Long::class.java.classLoader) as Long
        endTime = parcel.readValue(Long::class.java.classLoader) as Long
    }


    /**
     * The parent's createTypedArrayList call receives this companion, and createFromParcel runs
     * once per list element.
     */
    companion object CREATOR : Parcelable.Creator<SingerDuelRankingPeriodsEntity> {
        override fun createFromParcel(parcel: Parcel): SingerDuelRankingPeriodsEntity {
            return SingerDuelRankingPeriodsEntity(parcel)
        }

        override fun newArray(size: Int): Array<SingerDuelRankingPeriodsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
