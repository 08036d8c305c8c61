/*
 * Holds a whole ranking page: an explanation link, the current period, an update time, the period
 * list, the ranking rows and the caller's own entry. Data arrives as JSON through initSelf, which
 * builds GuessRankingPeriodsEntity, GuessRankingBodyEntity and GuessRankingOneselfEntity from
 * nested objects. It can also come from a Parcel, where the child classes' CREATORs rebuild the
 * nested parts. The Parcel constructor passes null so initSelf parses nothing, then reads fields
 * in writeToParcel's order.
 */
package com.pelnoren.chunk.model.guess.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 排行榜实体类
 */
class GuessRankingEntity(jsonObject: JSONObject?) : IEntity,Parcelable,Cloneable{
    /**
     * 排行说明地址
     */
    var explainUrl: String = ""
    /**
    当前处于第几期（默认当前处于第一期）
     */
    var currentPeriod: Int = 1
    /**
    期列表
     */
    var periods: ArrayList<GuessRankingPeriodsEntity>? = null
    /**
    排行列表
     */
    var rankings: ArrayList<GuessRankingBodyEntity>? = null
    /**
    自己的排行
     */
    var me: GuessRankingOneselfEntity? = null
    //排行榜最后更新时间
    var lastUpdateTime: Long = 0L

    init {
        initSelf(jsonObject)
    }


    /**
     * The order must match writeToParcel. The nested lists come back null when null was written,
     * unlike after JSON parsing.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        explainUrl = parcel.readValue(String::class.java.classLoader) as String
        currentPeriod = parcel.readValue(Int::class.java.classLoader) as Int
        lastUpdateTime = parcel.readValue(Long::class.java.classLoader) as Long
        periods = parcel.createTypedArrayList(GuessRankingPeriodsEntity.CREATOR)
        rankings = parcel.createTypedArrayList(GuessRankingBodyEntity.CREATOR)
        me = parcel.readParcelableCompat<GuessRankingOneselfEntity>(
            GuessRankingOneselfEntity::class.java.classLoader,
            GuessRankingOneselfEntity::class.java
        )
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    /**
     * After a non-null object, periods and rankings are never null. Each is empty when its array
     * is missing or empty, and array entries that aren't objects are skipped. lastUpdateTime is 0
     * when absent. me keeps its current value, which is null on a fresh object, unless a "me"
     * object is present.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject!=null){
            explainUrl = jsonObject.optString("explainUrl","")
            // optInt falls back to the default of 1 when the key is missing.
            currentPeriod = jsonObject.optInt("currentPeriod", 1)
            lastUpdateTime = jsonObject.optLong("lastUpdateTime")
            val array = jsonObject.optJSONArray("periods")
            periods = ArrayList()
            if(array!=null&&array.length()>0){
                for (index in 0 until array.length()){
                    array.optJSONObject(index)?.let { GuessRankingPeriodsEntity(it) }?.run {
                        periods!!.add(this)
                    }
                }
            }
            // Ranking rows come from the key "ranks", not "rankings".
            val arr = jsonObject.optJSONArray("ranks")
            var rankingsTemp: ArrayList<GuessRankingBodyEntity>
            if(null != arr && arr.length()>0){
                rankingsTemp = ArrayList()
                for (j in 0 until arr.length()){
                    arr.optJSONObject(j)?.let { GuessRankingBodyEntity(it) }?.run {
                        rankingsTemp.add(this)
                    }
                }
            }else{
                rankingsTemp = ArrayList(0)
            }
            rankings = rankingsTemp

            jsonObject.optJSONObject("me")?.let { GuessRankingOneselfEntity(it) }?.run { me = this }

        }
    }



    /**
     * Lists are written with writeTypedList and me with writeParcelable, so each child encodes
     * itself through its own writeToParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(explainUrl)
        parcel.writeValue(currentPeriod)
        parcel.writeValue(lastUpdateTime)
        parcel.writeTypedList(periods)
        parcel.writeTypedList(rankings)
        parcel.writeParcelable(me, flags)
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuessRankingEntity> {
        override fun createFromParcel(parcel: Parcel): GuessRankingEntity {
            return GuessRankingEntity(parcel)
        }

        override fun newArray(size: Int): Array<GuessRankingEntity?> {
            return arrayOfNulls(size)
        }
    }
}
