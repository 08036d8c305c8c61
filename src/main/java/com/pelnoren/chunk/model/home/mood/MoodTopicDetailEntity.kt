/*
 * Extends the topic list with the single topic it belongs to, parsing the inherited beats and
 * scenarios first and then the nested topic object.
 */
package com.pelnoren.chunk.model.home.mood

import org.json.JSONObject

class MoodTopicDetailEntity : MoodTopicListEntity {

    var topic: MoodHomeTopicsListEntity? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : super() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        if (jsonObject != null) {
            topic = MoodHomeTopicsListEntity(jsonObject.optJSONObject("topic"))
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Non-null once built from a non-null object, even when topic is missing from it.
        return topic != null
    }

}
