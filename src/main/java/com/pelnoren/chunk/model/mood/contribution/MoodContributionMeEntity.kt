/*
 * Holds the current user's contribution total, gap to first place and rank text. JSON input sets
 * every field non-null, because optInt and optString fall back to 0 or a string. So
 * assertSelfNonNull fails only for an object built from a null JSON object or from a parcel
 * holding nulls. writeValue and readValue keep nulls across parceling, in the order price,
 * firstApart, ranking.
 */
package com.pelnoren.chunk.model.mood.contribution

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 个人贡献信息
 */
class MoodContributionMeEntity : IEntity, Parcelable, Cloneable {
    var price: Int? = null    //贡献浪花数
    var firstApart: Int? = null //距离首位差距
    var ranking: String? = null//排名

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : this(null as? JSONObject) {
        // readValue returns the boxed value or null. The safe cast turns an unexpected type into
        // null instead of throwing.
        price = parcel.readValue(Int::class.java.classLoader) as? Int
        firstApart = parcel.readValue(Int::class.java.classLoader) as? Int
        ranking = parcel.readValue(String::class.java.classLoader) as? String
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(price)
        parcel.writeValue(firstApart)
        parcel.writeValue(ranking)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // A missing or non-numeric "price" becomes 0, not null.
            this.price = it.optInt("price")
            this.firstApart = it.optInt("firstApart")
            this.ranking = it.optString("ranking")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return price != null && firstApart != null && ranking != null
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    companion object CREATOR : Parcelable.Creator<MoodContributionMeEntity> {
        override fun createFromParcel(parcel: Parcel): MoodContributionMeEntity {
            return MoodContributionMeEntity(parcel)
        }

        override fun newArray(size: Int): Array<MoodContributionMeEntity?> {
            return arrayOfNulls(size)
        }
    }
}
