/*
 * One row of the contribution list: a user and the amount they gave. MoodContributionEntity builds
 * one from each object in its "users" array. It rebuilds them through CREATOR when that list is
 * unparceled. Fields are parceled in the order user, price, and both sides must match.
 */
package com.pelnoren.chunk.model.mood.contribution

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 贡献的人员信息
 */
class MoodContributionUserEntity : IEntity, Parcelable, Cloneable {
    /**基本用户信息*/
    var user: BaseUserEntity? = null
    /**
     * Starts at 0 and becomes null only when a parcel held null.
     */
    var price: Long? = 0        //贡献的浪花数

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : this(null as? JSONObject) {
        user = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        // price was written with writeValue, so a null written there reads back as null.
        price = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // A user entity is built even when "user" is missing, so the BaseUserEntity
            // constructor receives null. That means the user check in assertSelfNonNull fails only
            // on the parcel path.
            this.user = BaseUserEntity(it.optJSONObject("user"))
            this.price = it.optLong("price", 0)
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return price != null && user != null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeValue(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    companion object CREATOR : Parcelable.Creator<MoodContributionUserEntity> {
        override fun createFromParcel(parcel: Parcel): MoodContributionUserEntity {
            return MoodContributionUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<MoodContributionUserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
