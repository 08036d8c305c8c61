/*
 * Holds one ranking period's period, num, startTime and endTime values. They are parsed from JSON
 * by initSelf or restored from a Parcel written by writeToParcel.
 */
package com.pelnoren.chunk.model.guess.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 期实体类
 */
class GuessRankingPeriodsEntity(jsonObject: JSONObject?) : IEntity,Parcelable,Cloneable{
    /**
    期
     */
    var period: Int = 0
    var num: Int = 0
    //开始时间
    var startTime: Long =0L
    //结束时间
    var endTime: Long = 0L

    init {
        initSelf(jsonObject)
    }


    /**
     * Reads in writeToParcel's order. Each value was boxed by writeValue, so a mismatched order
     * can fail the casts.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        period = parcel.readValue(Int::class.java.classLoader) as Int
        num = parcel.readValue(Int::class.java.classLoader) as Int
        startTime = parcel.readValue(Long::class.java.classLoader) as Long
        endTime = parcel.readValue(Long::class.java.classLoader) as Long
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    /**
     * Missing or non-numeric keys leave 0 in every field. A fractional value such as 2.9 becomes 2
     * for period and num.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject!=null){
            period = jsonObject.optInt("period")
            num = jsonObject.optInt("num")
            startTime = jsonObject.optLong("startTime")
            endTime = jsonObject.optLong("endTime")
        }
    }



    /**
     * The times are written boxed as Long, which matches the Long casts when they are read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(period)
        parcel.writeValue(num)
        parcel.writeValue(startTime)
        parcel.writeValue(endTime)
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuessRankingPeriodsEntity> {
        override fun createFromParcel(parcel: Parcel): GuessRankingPeriodsEntity {
            return GuessRankingPeriodsEntity(parcel)
        }

        override fun newArray(size: Int): Array<GuessRankingPeriodsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
