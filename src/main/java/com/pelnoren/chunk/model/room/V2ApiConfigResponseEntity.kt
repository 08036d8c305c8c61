/*
 * Wraps the v2 config response and exposes only its singVideo part.
 */
package com.pelnoren.chunk.model.room

import org.json.JSONObject

class V2ApiConfigResponseEntity : IEntity {

    override fun clone(): Any {
        return super.clone()
    }

    var singVideo: SingVideoEntity? = null

    constructor(json: JSONObject?) {
        initSelf(json)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A missing singVideo key still yields an entity with all fields reset, so callers check
        // its assertSelfNonNull.
        singVideo = if (jsonObject != null) SingVideoEntity(jsonObject.optJSONObject("singVideo")) else null
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
