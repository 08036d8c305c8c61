/*
 * Describes one artwork entry built from JSON or a Parcel. The JSON constructor starts from the
 * defaults, and initSelf then overwrites the parsed fields. writeToParcel and createFromParcel
 * must share one field order. isSelect is a body property, so it is left out of equals, copy and
 * the parcel, and it reads false after unparcelling.
 */
package com.pelnoren.chunk.model.guess.artwork

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class ArtworkEntity(
    var exhibitId: Int? = null,
    var id: Int? = null,
    var playId: String? = null,
    var word: String? = null,
    var url: String? = null,
    var frame: String? = null,
    var seatNo: Int = 0,
    var role: String? = null,
    var like: Long = 0,
    var egg: Long = 0,
    var isLiked: Int = 0
) : IEntity, Parcelable, Cloneable {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    var isSelect: Boolean = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    /**
     * JSON keys differ from field names in two places: isLike maps to isLiked and seat maps to
     * seatNo. role is never read from JSON.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            exhibitId = it.optInt("exhibitId")
            id = it.optInt("id")
            playId = it.optString("playId")
            word = it.optString("word")
            url = it.optString("url")
            frame = it.optString("frame")
            like = it.optLong("like")
            egg = it.optLong("egg")
            isLiked = it.optInt("isLike")
            seatNo = it.optInt("seat")
        }
    }

    /**
     * After initSelf with a non-null object this holds, because optInt gives 0 and optString gives
     * an empty string for absent keys. It fails for an instance built with no arguments or from
     * null JSON.
     */
    override fun assertSelfNonNull(): Boolean {
        return exhibitId != null && id != null && word != null && url != null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each nullable Int is written as a flag followed by the value, so 7 becomes 1,7 and null
        // becomes a single 0.
        exhibitId.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it)
            }
        }
        id.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it)
            }
        }
        out.writeString(playId)
        out.writeString(word)
        out.writeString(url)
        out.writeString(frame)
        out.writeInt(seatNo)
        out.writeString(role)
        out.writeLong(like)
        out.writeLong(egg)
        out.writeInt(isLiked)
    }

    companion object CREATOR : Parcelable.Creator<ArtworkEntity> {
        override fun createFromParcel(parcel: Parcel): ArtworkEntity {
            // Arguments evaluate left to right, so each flag is read before its value, mirroring
            // writeToParcel.
            return ArtworkEntity(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ArtworkEntity?> {
            return arrayOfNulls(size)
        }
    }
}
