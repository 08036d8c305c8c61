/*
 * Holds three counts for an artwork, filled from JSON or restored from a Parcel, and copied
 * through the data-class members or clone.
 */
package com.pelnoren.chunk.model.guess.artwork

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class ArtworkCounterEntity(
    var total: Long = 0,
    var like: Long = 0,
    var egg: Int = 0,
) : IEntity, Parcelable, Cloneable {

    /**
     * Starts from the zero defaults, then overwrites them. A null object leaves all three at 0,
     * and absent keys also read as 0.
     */
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            total = it.optLong("total")
            like = it.optLong("like")
            egg = it.optInt("egg")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writes long, long, then int. createFromParcel reads them back in that same order, so the
        // two must change together.
        out.writeLong(total)
        out.writeLong(like)
        out.writeInt(egg)
    }

    companion object CREATOR : Parcelable.Creator<ArtworkCounterEntity> {
        override fun createFromParcel(parcel: Parcel): ArtworkCounterEntity {
            return ArtworkCounterEntity(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ArtworkCounterEntity?> {
            return arrayOfNulls(size)
        }
    }
}
