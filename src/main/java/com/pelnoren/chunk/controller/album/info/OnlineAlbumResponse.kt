/*
 * Top-level response wrapping an album and an array of video strings, filled from JSON by
 * initSelf, which the secondary constructor calls. equals and hashCode are written by hand so the
 * array is compared and hashed by its contents rather than by identity, which keeps the two
 * methods consistent with each other.
 */
package com.pelnoren.chunk.controller.album.info

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class OnlineAlbumResponse(
    var album: OnlineAlbumEntity? = null,
    var introductoryVideos: Array<String>? = null
) : IEntity {
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            // An album is created whenever the JSON is non-null, even without an "album" key; it
            // then has an empty host and no photos.
            album = OnlineAlbumEntity(optJSONObject("album"))
            introductoryVideos = optJSONArray("introductoryVideos")?.run {
                // The array has the JSON array's length, and each slot is filled through
                // optString.
                Array<String>(length()) {
                    optString(it)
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

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OnlineAlbumResponse

        // This uses the album's data-class equals, which compares host and photos.
        if (album != other.album) return false
        if (introductoryVideos != null) {
            if (other.introductoryVideos == null) return false
            if (!introductoryVideos.contentEquals(other.introductoryVideos)) return false
        } else if (other.introductoryVideos != null) return false

        return true
    }

    override fun hashCode(): Int {
        // A null album or array adds 0 to the hash.
        var result = album?.hashCode() ?: 0
        result = 31 * result + (introductoryVideos?.contentHashCode() ?: 0)
        return result
    }
}
