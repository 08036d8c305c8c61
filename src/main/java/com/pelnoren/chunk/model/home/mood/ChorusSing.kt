/*
 * Holds a use count and a list of users, built either from JSON through initSelf or from a Parcel
 * through CREATOR. writeToParcel and createFromParcel must keep the same field order.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class ChorusSing : IEntity, Parcelable {

    var useCount: Int? = 0
    var users: ArrayList<BaseUserEntity>? = null

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * this(null) leaves the defaults in place, then both fields are overwritten; CREATOR rebuilds
     * instances this way.
     */
    constructor(useCount: Int?, users: ArrayList<BaseUserEntity>?) : this(null) {
        this.useCount = useCount
        this.users = users
    }

    /**
     * A null object leaves useCount at 0 and users null. Otherwise a missing "useCount" becomes 0,
     * users is always replaced with a new list even when the array is absent, and non-object
     * entries are skipped.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            useCount = optInt("useCount", 0)
            users = ArrayList<BaseUserEntity>()
            val msgs = jsonObject.optJSONArray("users")
            msgs?.run {
                for (i in 0 until this.length()) {
                    this.optJSONObject(i)?.let {
                        (users as ArrayList<BaseUserEntity>).add(BaseUserEntity(it))
                    }
                }
            }
        }
    }

    /**
     * Only useCount is checked, so an entity with a positive count and an empty user list still
     * passes.
     */
    override fun assertSelfNonNull(): Boolean {
        return useCount != null && useCount!! > 0
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone copies fields shallowly, so the copy shares the same users list.
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue lets a null useCount survive the round trip; createFromParcel reads it back
        // with a safe cast.
        parcel.writeValue(useCount)
        parcel.writeTypedList(users)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChorusSing> {
        override fun createFromParcel(parcel: Parcel): ChorusSing {
            return ChorusSing(
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.createTypedArrayList(BaseUserEntity.CREATOR))
        }

        override fun newArray(size: Int): Array<ChorusSing?> {
            return arrayOfNulls(size)
        }
    }
}
