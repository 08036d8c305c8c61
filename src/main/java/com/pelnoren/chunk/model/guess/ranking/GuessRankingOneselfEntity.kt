/*
 * Holds the current user's own ranking entry: rank value, gap, position and one attached user. It
 * is built from JSON through initSelf or from a Parcel. The Parcel constructor skips parsing by
 * passing null, then reads primitives in the order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.guess.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 自己的排行实体类
 */
class GuessRankingOneselfEntity(jsonObject: JSONObject?) : IEntity,Parcelable,Cloneable{
    /**
    排行（整数部分）
     */
    var rankValue: Int = 0
    //实际排行（含小数）
    var rankValueDouble: Double = 0.0
    //差距（整数部分）
    var rankApart: Int = 0
    /**
    差距（含小数）
     */
    var rankApartDouble: Double = 0.0
    /**
    排名
     */
    var ranking: Int = 0
    var rankTacitUser: BaseUserEntity? = null

    init {
        initSelf(jsonObject)
    }


    /**
     * Uses readInt and readDouble rather than readValue. Any reordering here or in writeToParcel
     * shifts the values silently instead of failing a cast.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        rankValue = parcel.readInt()
        rankValueDouble = parcel.readDouble()
        rankApart = parcel.readInt()
        rankApartDouble = parcel.readDouble()
        ranking = parcel.readInt()
        rankTacitUser = parcel.readParcelableCompat(
            BaseUserEntity::class.java.classLoader,
            BaseUserEntity::class.java
        )
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    /**
     * The integer and double fields share a key. A rankApart of 3.5 gives rankApart 3 and
     * rankApartDouble 3.5, and a missing key gives 0 and NaN. rankTacitUser is set only when its
     * key holds an object.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject!=null){
            rankValue = jsonObject.optInt("rankValue",0)
            rankValueDouble = jsonObject.optDouble("rankValue")
            rankApart = jsonObject.optInt("rankApart",0)
            rankApartDouble = jsonObject.optDouble("rankApart")
            ranking = jsonObject.optInt("ranking",0)
            jsonObject.optJSONObject("rankTacitUser")?.let { BaseUserEntity(it) }?.run { rankTacitUser = this }
        }
    }


    /**
     * The nested user goes last, so the five primitive fields sit at fixed positions before it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rankValue)
        parcel.writeDouble(rankValueDouble)
        parcel.writeInt(rankApart)
        parcel.writeDouble(rankApartDouble)
        parcel.writeInt(ranking)
        parcel.writeParcelable(rankTacitUser, flags)
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuessRankingOneselfEntity> {
        override fun createFromParcel(parcel: Parcel): GuessRankingOneselfEntity {
            return GuessRankingOneselfEntity(parcel)
        }

        override fun newArray(size: Int): Array<GuessRankingOneselfEntity?> {
            return arrayOfNulls(size)
        }
    }
}
