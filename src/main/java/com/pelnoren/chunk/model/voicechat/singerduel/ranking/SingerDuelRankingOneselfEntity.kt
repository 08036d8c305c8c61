/*
 * Holds the caller's own standing in the singer-duel ranking as three integers: rankValue,
 * rankApart and ranking. It is parsed from the "me" object of SingerDuelRankingEntity and parceled
 * alongside it. Every value defaults to 0 when the JSON is null or a key is missing.
 */
package com.pelnoren.chunk.model.voicechat.singerduel.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 自己的排名数据
 */
class SingerDuelRankingOneselfEntity(jsonObject: JSONObject?) : IEntity, Parcelable {

    var rankValue: Int = 0
        private set
    var rankApart: Int = 0
        private set
    var ranking = 0
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()!!
    }


    /**
     * On null input, nothing is assigned, so the Parcel constructor starts from zeros before
     * reading.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            rankValue = jsonObject.optInt("rankValue", 0)
            rankApart = jsonObject.optInt("rankApart", 0)
            ranking = jsonObject.optInt("ranking", 0)
        }
    }

    override fun assertSelfNonNull() = true

    /**
     * The write order of rankValue, rankApart and ranking must match the three reads in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(rankValue)
        parcel.writeValue(rankApart)
        parcel.writeValue(ranking)
    }

    override fun describeContents() = 0

    // Read back with readValue, matching the writeValue calls in writeToParcel
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        // writeValue boxes each Int with a type tag, so readValue yields an Integer and the cast
        // to Int succeeds.
        rankValue = parcel.readValue(Int::class.java.classLoader) as Int
        rankApart = parcel.readValue(Int::class.java.classLoader) as Int
        ranking = parcel.readValue(Int::class.java.classLoader) as Int
    }


    /**
     * This companion provides the required Parcelable.Creator, and newArray returns an array of
     * nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<SingerDuelRankingOneselfEntity> {
        override fun createFromParcel(parcel: Parcel): SingerDuelRankingOneselfEntity {
            return SingerDuelRankingOneselfEntity(parcel)
        }

        override fun newArray(size: Int): Array<SingerDuelRankingOneselfEntity?> {
            return arrayOfNulls(size)
        }
    }
}
