/*
 * Album parsed from JSON. Its host string is read first and then handed to each photo, which
 * prefixes its url with it. The secondary constructor delegates to initSelf, and Parcelable lets
 * the album be passed between components.
 */
package com.pelnoren.chunk.controller.album.info

import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class OnlineAlbumEntity(
    var host: String = "",
    private var photos: MutableList<OnlineAlbumPhotoEntity>? = null
) : IEntity, Parcelable {

    // Never null: an empty list stands in when no photos were loaded
    fun getPhotos(): List<OnlineAlbumPhotoEntity> {
        return photos ?: ArrayList()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A null JSON object leaves host empty and photos null.
        jsonObject?.let { json ->
            host = json.optString("host")
            // A missing "photos" array leaves photos null, which getPhotos turns into an empty
            // list.
            photos = json.optJSONArray("photos")?.run {
                ArrayList<OnlineAlbumPhotoEntity>().apply {
                    for (i in 0 until length()) {
                        // This relies on host being assigned above, before the loop runs.
                        add(OnlineAlbumPhotoEntity(host, optJSONObject(i)))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }
}
