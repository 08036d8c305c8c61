/*
 * Holds one gallery work as a frame string and a url, filled from a JSON object through initSelf
 * or from a Parcel through CREATOR. writeToParcel writes frame then url, and createFromParcel
 * reads them back in that order, so the two must change together.
 */
package com.pelnoren.chunk.model.user

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class GalleryWorkEntity(var frame: String? = null,
                             var url: String? = null
): IEntity, Parcelable{

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            // optString gives an empty string for a missing key, so JSON parsing leaves neither
            // field null.
            frame = jsonObject.optString("frame")
            url = jsonObject.optString("url")
        }
    }

    override fun assertSelfNonNull(): Boolean = true

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(frame)
            writeString(url)
        }
    }

    companion object CREATOR : Parcelable.Creator<GalleryWorkEntity> {
        override fun createFromParcel(parcel: Parcel): GalleryWorkEntity {
            return GalleryWorkEntity(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<GalleryWorkEntity?> {
            return arrayOfNulls(size)
        }
    }


}
