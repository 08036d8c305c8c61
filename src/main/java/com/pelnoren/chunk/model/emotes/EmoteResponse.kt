/*
 * Holds a versioned list of emotes, built either from a JSON object through initSelf or from a
 * Parcel, and written back to a Parcel in the same field order. The parcel form is the version as
 * a Long, then an Int flag: 0 for a null list, or 1 followed by the list size and each entry
 * written by EmoteEntity itself. assertSelfNonNull counts any version above zero as valid.
 */
package com.pelnoren.chunk.model.emotes

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class EmoteResponse(var version: Long = 0, //数据包版本号
                         var emotes: List<EmoteEntity>? = null//emote数据包
) : IEntity, Parcelable {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A flag of 0 yields a null list,
     * so a null list and an empty list stay distinct across the parcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readInt().let {
                if (it == 0) {
                    null
                } else {
                    ArrayList<EmoteEntity>().apply {
                        repeat(parcel.readInt()) {
                            add(EmoteEntity.CREATOR.createFromParcel(parcel))
                        }
                    }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(version)
        emotes.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // A missing version falls back to 0, which makes assertSelfNonNull fail.
            version = it.optLong("version", 0L)
            // A missing or non-array emotes key sets emotes to null, replacing any earlier list.
            // getJSONObject throws if an element is not an object.
            emotes = it.optJSONArray("emotes")?.let { jsonArray ->
                ArrayList<EmoteEntity>().apply {
                    repeat(jsonArray.length()) { index ->
                        add(EmoteEntity(jsonArray.getJSONObject(index)))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return version > 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EmoteResponse> {
            override fun createFromParcel(parcel: Parcel): EmoteResponse {
                return EmoteResponse(parcel)
            }

            override fun newArray(size: Int): Array<EmoteResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
