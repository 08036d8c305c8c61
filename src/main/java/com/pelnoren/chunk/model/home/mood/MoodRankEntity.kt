/*
 * Describes a ranking entry with a type, a count and a multi-language region name, parsed from
 * JSON and passed through Parcels. Only those three fields are parsed and parcelled, so the
 * display fields below keep their defaults of 0 and empty strings after either constructor.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class MoodRankEntity : IEntity, Parcelable {
    var type: String? = null
    var num: Int? = null
    var regionName: MultiLanguageString? = null

    var bgColor = 0
    var icon = 0
    var desc = ""
    var cardDesc = ""

    var title = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : super() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            type = jsonObject.optString("type")
            // num falls back to 0 and type to an empty string when missing, so assertSelfNonNull
            // holds for any instance parsed from a non-null object.
            num = jsonObject.optInt("num", 0)
            // optJSONObject yields null when regionName is absent or is not an object, and that
            // null goes straight to the MultiLanguageString constructor.
            regionName = MultiLanguageString(jsonObject.optJSONObject("regionName"))
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return type != null && num != null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeValue(num)
        parcel.writeParcelable(regionName, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this(null) {
        type = parcel.readString()
        num = parcel.readValue(Int::class.java.classLoader) as? Int
        // Reads in the order writeToParcel writes: a string, a boxed Int, then the parcelable
        // region name.
        regionName = parcel.readParcelableCompat(MultiLanguageString::class.java.classLoader, MultiLanguageString::class.java)
    }

    companion object CREATOR : Parcelable.Creator<MoodRankEntity> {
        override fun createFromParcel(parcel: Parcel): MoodRankEntity {
            return MoodRankEntity(parcel)
        }

        override fun newArray(size: Int): Array<MoodRankEntity?> {
            return arrayOfNulls(size)
        }
    }

}
