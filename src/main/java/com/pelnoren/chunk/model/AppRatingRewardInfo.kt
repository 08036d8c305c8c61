/*
 * Holds a reward entry parsed from a JSON object; the fields are filled once in init and are
 * read-only from outside.
 */
package com.pelnoren.chunk.model

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class AppRatingRewardInfo(jsonObject: JSONObject?) : IEntity {

    var name: String? = null
        private set
    var quantity: String? = null
        private set
    var image: String? = null
        private set
    var link: String? = null
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject != null) {
            // Because null is the fallback, each missing key leaves its field null.
            name = jsonObject.optString("name", null)
            quantity = jsonObject.optString("quantity", null)
            image = jsonObject.optString("image", null)
            link = jsonObject.optString("link", null)
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Valid only with a name and a non-blank image; quantity and link may stay null.
        return name != null && !image.isNullOrBlank()
    }
}
