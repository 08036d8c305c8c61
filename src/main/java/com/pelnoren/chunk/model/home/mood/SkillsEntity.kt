/*
 * Holds one skill id with its count, parsed from JSON inside SingScore and parcelled with it.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SkillsEntity : IEntity, Parcelable {

    var skillId: Int? = null

    var count: Int? = null

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        skillId = parcel.readValue(Int::class.java.classLoader) as? Int
        count = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * A null object leaves both fields null. Otherwise optInt gives 0 for a missing key, so an
     * entity built from JSON always passes assertSelfNonNull.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        skillId = jsonObject?.optInt("skillId")
        count = jsonObject?.optInt("count")
    }

    override fun assertSelfNonNull(): Boolean {
        return skillId != null && this.count != null
    }

    /**
     * Order must match the Parcel constructor: skillId first, then count. writeValue keeps nulls.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(skillId)
        parcel.writeValue(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<SkillsEntity> {
        override fun createFromParcel(parcel: Parcel): SkillsEntity {
            return SkillsEntity(parcel)
        }

        override fun newArray(size: Int): Array<SkillsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
