/*
 * Represents one row of a singer-duel ranking, holding a user, a rank value and a pendant URL. It
 * can be built from JSON or rebuilt from a Parcel. The Parcel path reuses the JSON constructor
 * with null, so no parsing occurs and the defaults stand until the fields are read back.
 * SingerDuelRankingEntity builds these from its "ranks" array and parcels them as a typed list.
 */
package com.pelnoren.chunk.model.voicechat.singerduel.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 排名数据
 */
class SingerDuelRankingBodyEntity(jsonObject: JSONObject?):IEntity, Parcelable{
    var user: BaseUserEntity? = null
        private set
    var rankValue = 0
        private set
    var pendantUrl: String = ""
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()!!
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(null != jsonObject){
            // BaseUserEntity receives the whole row object rather than a nested one, so user
            // fields sit at the same level as rankValue.
            user = BaseUserEntity(jsonObject)
            rankValue = jsonObject.optInt("rankValue", 0)
            pendantUrl = jsonObject.optString("pendantUrl", "")
        }
    }

    /**
     * Always true, so rows are never filtered.
     */
    override fun assertSelfNonNull() = true

    /**
     * The write order of user, rankValue and pendantUrl must match the read order in the Parcel
     * constructor exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeValue(rankValue)
        parcel.writeValue(pendantUrl)
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        user = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        // writeValue boxes the Int, so readValue returns an Integer that this cast unboxes.
        rankValue = parcel.readValue(Int::class.java.classLoader) as Int
        pendantUrl = parcel.readValue(String::class.java.classLoader) as String
    }

    /**
     * Parcelable requires a companion named CREATOR, and SingerDuelRankingEntity passes it to
     * createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<SingerDuelRankingBodyEntity> {
        override fun createFromParcel(parcel: Parcel): SingerDuelRankingBodyEntity {
            return SingerDuelRankingBodyEntity(parcel)
        }

        override fun newArray(size: Int): Array<SingerDuelRankingBodyEntity?> {
            return arrayOfNulls(size)
        }
    }

}
