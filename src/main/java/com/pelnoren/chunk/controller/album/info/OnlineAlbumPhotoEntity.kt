/*
 * Single album photo parsed from JSON, whose url is built by prefixing the album host. isSelected
 * and host sit outside the constructor, so they are left out of parceling and of the data-class
 * equals and hashCode.
 */
package com.pelnoren.chunk.controller.album.info

import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class OnlineAlbumPhotoEntity(var photoId: String? = null, var url: String? = null) : IEntity,
    Parcelable {
    @IgnoredOnParcel
    var isSelected: Boolean = false

    @IgnoredOnParcel
    private var host = ""

    constructor(host: String, jsonObject: JSONObject) : this() {
        // host must be set before initSelf, which reads it.
        this.host = host
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            photoId = optString("photoId")
            // Host "img/" and url "a.jpg" give "img/a.jpg". A missing key reads as an empty
            // string.
            url = host + optString("url")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return !photoId.isNullOrBlank() && url != null
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
