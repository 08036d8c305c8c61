/*
 * Describes one style entry (id, localized name, cover string and level), built from JSON through
 * the secondary constructor or from a Parcel through CREATOR. writeToParcel writes the four fields
 * in declaration order, and createFromParcel passes them back to the primary constructor in that
 * same order, so a new field must go in the same position on both sides.
 */
package com.pelnoren.chunk.model.guess.style

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

data class GuessSongStyleV2Entity(
    var styleId: Int = -1,
    var name: MultiLanguageString? = null,
    var cover: String? = null,
    var level: Int = 0
) : IEntity, Parcelable {
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A null object keeps the defaults, so styleId stays -1 and the entry fails
        // assertSelfNonNull.
        if (null == jsonObject) return
        styleId = jsonObject.optInt(KEY_styleId)
        name = MultiLanguageString(jsonObject.optJSONObject(KEY_name))
        // optString returns a non-null value even for a missing key, so cover is non-null after
        // parsing, though readString may give null after a Parcel round trip.
        cover = jsonObject.optString(KEY_cover)
        level = jsonObject.optInt(KEY_level)
    }

    override fun assertSelfNonNull(): Boolean {
        // After initSelf with a non-null object, name is always set, so the result then depends
        // only on styleId being positive.
        return null != name && styleId > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(styleId)
            writeParcelable(name, flags)
            writeString(cover)
            writeInt(level)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GuessSongStyleV2Entity> {
            override fun createFromParcel(parcel: Parcel): GuessSongStyleV2Entity {
                return GuessSongStyleV2Entity(
                    parcel.readInt(),
                    parcel.readParcelable(GuessSongStyleV2Entity::class.java.classLoader),
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<GuessSongStyleV2Entity?> {
                return arrayOfNulls(size)
            }
        }

        private const val KEY_styleId = "styleId"
        private const val KEY_name = "name"
        private const val KEY_cover = "cover"
        private const val KEY_level = "level"
    }
}
