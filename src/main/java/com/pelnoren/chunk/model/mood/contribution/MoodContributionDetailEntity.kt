/*
 * Holds one contributor row, built from JSON or rebuilt from a Parcel. Both constructors run
 * initSelf. The Parcel constructor passes null, so initSelf changes nothing and the parcel reads
 * set the fields. writeToParcel must write name, icon and num in the same order the Parcel
 * constructor reads them.
 */
package com.pelnoren.chunk.model.mood.contribution

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class MoodContributionDetailEntity : IEntity, Parcelable, Cloneable {
    var name: String? = null//用户昵称
    var icon: String? = null//用户头像
    var num: Long = 0L//显示的浪花

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * Passing a null JSON object makes initSelf do nothing. The reads below must stay in
     * writeToParcel's order: name, icon, num.
     */
    constructor(parcel: Parcel) : this(null as? JSONObject) {
        name = parcel.readString()
        icon = parcel.readString()
        num = parcel.readLong()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // optString does not return null, so when a JSON object is given, name and icon are
            // non-null and the name check in assertSelfNonNull passes.
            this.name = it.optString("name")
            this.icon = it.optString("icon")
            this.num = it.optLong("num")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // optLong defaults to 0 for a missing key, so a row without "num" fails here.
        return name != null && num > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeLong(num)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    /**
     * Naming the companion CREATOR puts the static CREATOR field where the Parcelable framework
     * looks for it.
     */
    companion object CREATOR : Parcelable.Creator<MoodContributionDetailEntity> {
        override fun createFromParcel(parcel: Parcel): MoodContributionDetailEntity {
            return MoodContributionDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<MoodContributionDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
