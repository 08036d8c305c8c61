/*
 * Holds one row of a ranking list and is filled either from JSON through initSelf or from a Parcel
 * written by writeToParcel. Both constructors run initSelf. The Parcel one passes null, so nothing
 * is parsed and the defaults are then overwritten from the Parcel. The same JSON object supplies
 * the row's own user, its rank values and a nested users array.
 */
package com.pelnoren.chunk.model.guess.ranking

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 用户排行榜实体类
 */
class GuessRankingBodyEntity(jsonObject: JSONObject?) : IEntity,Parcelable,Cloneable{
    /**
     * 用户实体类
     */
    var user: BaseUserEntity? = null
    /**
    用户实体类列表
     */
    var users: ArrayList<BaseUserEntity>? = null
    /**
    排行（整数部分）
     */
    var rankValue: Int = 0
    var pendantUrl: String = ""
    /**
    实际排行（含小数）
     */
    var rankValueDouble: Double = 0.0
    var isOnline: Int = 0

    init {
        initSelf(jsonObject)
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Each value was boxed by
     * writeValue, so a mismatched order can throw on these casts or silently shift values between
     * fields of the same type.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        user = parcel.readParcelableCompat<BaseUserEntity>(
            BaseUserEntity::class.java.classLoader,
            BaseUserEntity::class.java
        )
        users = parcel.createTypedArrayList(BaseUserEntity.CREATOR)
        rankValue = parcel.readValue(Int::class.java.classLoader) as Int
        pendantUrl = parcel.readValue(String::class.java.classLoader) as String
        rankValueDouble = parcel.readValue(Double::class.java.classLoader) as Double
        isOnline = parcel.readValue(Int::class.java.classLoader) as Int
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    /**
     * The user is built from this same object, not from a nested one, so its fields sit beside
     * rankValue. Both rank fields read the key rankValue. A value of 12.7 gives rankValue 12 and
     * rankValueDouble 12.7, while a missing key gives 0 and NaN. users is always a fresh list,
     * empty when the array is absent, and array entries that aren't objects are skipped.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject!=null){
            user = BaseUserEntity(jsonObject)
            rankValue = jsonObject.optInt("rankValue",0)
            isOnline = jsonObject.optInt("isOnline", 0)
            rankValueDouble = jsonObject.optDouble("rankValue")
            pendantUrl = jsonObject.optString("pendantUrl", "")
            users=ArrayList()
            jsonObject.optJSONArray("users")?.let { array ->
                for (index in 0 until array.length()){
                    array.optJSONObject(index)?.let { BaseUserEntity(it) }?.run {
                        (users as ArrayList<BaseUserEntity>).add(this)
                    }
                }
            }
        }
    }



    /**
     * The list goes through writeTypedList, so a null users is read back as null rather than as an
     * empty list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeTypedList(users)
        parcel.writeValue(rankValue)
        parcel.writeValue(pendantUrl)
        parcel.writeValue(rankValueDouble)
        parcel.writeValue(isOnline)
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GuessRankingBodyEntity> {
        override fun createFromParcel(parcel: Parcel): GuessRankingBodyEntity {
            return GuessRankingBodyEntity(parcel)
        }

        override fun newArray(size: Int): Array<GuessRankingBodyEntity?> {
            return arrayOfNulls(size)
        }
    }
}
