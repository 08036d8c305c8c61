/*
 * Maps one gallery work entry from JSON onto id, word, url and creation time, with defaults when
 * fields are missing.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class GuessDrawGalleryAddWorkEntity : IEntity {
    var id: Int = 0
    var word: String = ""
    var url: String = ""
    var createTime: Long = 0

    constructor()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    /**
     * A null object keeps the defaults, and optString gives an empty string for a missing key, so
     * word and url never become null.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            id = optInt("id")
            word = optString("word")
            url = optString("url")
            createTime = optLong("createTime")
        }
    }

    /**
     * Always true, because every field has a non-null default.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
