/*
 * Parses the full singer-duel ranking response: an explanation URL, the current period, the last
 * update time, the list of periods, the ranking rows and the caller's own entry. Each nested list
 * and object is built by its own entity class from the matching JSON key. writeToParcel delegates
 * to each child's writeToParcel through writeTypedList and writeParcelable. The Parcel constructor
 * reads back the same fields in the same order using the children's CREATOR companions, so
 * changing the write order without matching the reads corrupts every field after the change.
 */
package com.pelnoren.chunk.model.voicechat.singerduel.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 排名主类数据
 */
class SingerDuelRankingEntity(jsonObject: JSONObject?) : IEntity, Parcelable {
    var explainUrl: String = ""
        private set
    var currentPeriod = 1 // 默认1
        private set
    var lastUpdateTime: Long = 0
        private set
    var periods: ArrayList<SingerDuelRankingPeriodsEntity>? = null
        private set
    var rankings: ArrayList<SingerDuelRankingBodyEntity>? = null
        private set
    var me: SingerDuelRankingOneselfEntity? = null
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()!!
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            explainUrl = jsonObject.optString("explainUrl", "")
            // optInt falls back to the default of 1 when the key is missing.
            currentPeriod = jsonObject.optInt("currentPeriod", 1)
            // With no default given, optLong yields 0 for a missing key.
            lastUpdateTime = jsonObject.optLong("lastUpdateTime")
            val optJSONPeriodsArray = jsonObject.optJSONArray("periods")
            // Both lists are created fresh for any non-null JSON, so missing arrays give empty
            // lists; built from null JSON, they stay null. Elements that are not JSON objects are
            // skipped, and no validity filter is applied.
            periods = ArrayList()
            if ((null != optJSONPeriodsArray) && (optJSONPeriodsArray.length() > 0)) {
                val len = optJSONPeriodsArray.length()
                for (index in 0 until len) {
                    val periodsJsonObject = optJSONPeriodsArray.optJSONObject(index)
                    if (null != periodsJsonObject) {
                        periods!!.add(SingerDuelRankingPeriodsEntity(periodsJsonObject))
                    }
                }
            }
            // The rows are read from the key "ranks", not "rankings".
            val optJSONRankingsArray = jsonObject.optJSONArray("ranks")
            rankings = ArrayList()
            if ((null != optJSONRankingsArray) && (optJSONRankingsArray.length() > 0)) {
                val len = optJSONRankingsArray.length()
                for (index in 0 until len) {
                    // This local value shadows the property, hence the this.rankings qualifier.
                    val rankings = optJSONRankingsArray.optJSONObject(index)
                    if (null != rankings) {
                        this.rankings!!.add(SingerDuelRankingBodyEntity(rankings))
                    }
                }
            }
            // me is always constructed, even when "me" is absent, in which case all its fields
            // stay 0.
            me = SingerDuelRankingOneselfEntity(jsonObject.optJSONObject("me"))
        }

    }

    override fun assertSelfNonNull() = true

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(explainUrl)
        parcel.writeValue(currentPeriod)
        parcel.writeValue(lastUpdateTime)
        // writeTypedList writes a null marker for a null list, and createTypedArrayList turns that
        // marker back into null, so the null-versus-empty distinction survives parceling.
        parcel.writeTypedList(periods)
        parcel.writeTypedList(rankings)
        parcel.writeParcelable(me, flags)
    }

    override fun describeContents() = 0

    /**
     * Delegating with null JSON skips parsing, and every field is then overwritten from the
     * parcel.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        explainUrl = parcel.readValue(String::class.java.classLoader) as String
        currentPeriod = parcel.readValue(Int::class.java.classLoader) as Int
        lastUpdateTime = parcel.readValue(Long::class.java.classLoader) as Long
        // The companion objects named CREATOR are passed here by their class names.
        periods = parcel.createTypedArrayList(SingerDuelRankingPeriodsEntity)
        rankings = parcel.createTypedArrayList(SingerDuelRankingBodyEntity)
        me = parcel.readParcelableCompat(SingerDuelRankingOneselfEntity::class.java.classLoader, SingerDuelRankingOneselfEntity::class.java)
    }

    companion object CREATOR : Parcelable.Creator<SingerDuelRankingEntity> {
        override fun createFromParcel(parcel: Parcel): SingerDuelRankingEntity {
            return SingerDuelRankingEntity(parcel)
        }

        override fun newArray(size: Int): Array<SingerDuelRankingEntity?> {
            return arrayOfNulls(size)
        }
    }

}
