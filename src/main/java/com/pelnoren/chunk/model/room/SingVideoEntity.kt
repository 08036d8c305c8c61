/*
 * Models a sing video read from JSON and carried across Android Parcels. initSelf fills the fields
 * from JSON or resets them when given null, and assertSelfNonNull reports whether every field is
 * usable. The parcel constructor reads the fields back in the exact order writeToParcel writes
 * them.
 */
package com.pelnoren.chunk.model.room

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class SingVideoEntity: IEntity, Parcelable {

    override fun clone(): Any {
        return super.clone()
    }

    var videoId: String? = null
    var title: String? = null
    var cover: String? = null
    var url: String? = null
    var duration: Int = -1

    /**
     * Keeps the source JSON object; it is not written to the parcel, so it is null after
     * unparceling.
     */
    var json: JSONObject? = null

    constructor(parcel: Parcel) {
        videoId = parcel.readString()
        title = parcel.readString()
        cover = parcel.readString()
        url = parcel.readString()
        duration = parcel.readInt()
    }

    constructor(json: JSONObject?) {
        initSelf(json)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        json = jsonObject
        if (json != null) {
            // optString yields an empty string for a missing key, which assertSelfNonNull later
            // rejects.
            videoId = json?.optString("videoId")
            title = json?.optString("title")
            cover = json?.optString("cover")
            url = json?.optString("url")
            duration = json?.optInt("duration", -1) ?: -1
        } else {
            videoId = null
            title = null
            cover = null
            url = null
            duration = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // A missing duration stays at -1 and fails this check, as does a zero duration.
        return !videoId.isNullOrEmpty() && !title.isNullOrEmpty() && !cover.isNullOrEmpty() && !url.isNullOrEmpty() && duration > 0
    }

    companion object CREATOR : Parcelable.Creator<SingVideoEntity> {
        override fun createFromParcel(parcel: Parcel): SingVideoEntity {
            return SingVideoEntity(parcel)
        }

        override fun newArray(size: Int): Array<SingVideoEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoId)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeString(url)
        parcel.writeInt(duration)
    }
}
