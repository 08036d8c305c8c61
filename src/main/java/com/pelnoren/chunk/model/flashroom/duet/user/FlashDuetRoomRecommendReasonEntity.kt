/*
 * Parses why a duet room user is recommended: a location string and a list of shared interest
 * texts. Both are reset to null when the JSON is null. assertSelfNonNull accepts every instance.
 */
package com.pelnoren.chunk.model.flashroom.duet.user

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 即合房 用户实体 - 推荐原因
 */
class FlashDuetRoomRecommendReasonEntity : IEntity {

    var location: String? = null
        private set
    var commonInterestsTexts:Array<String>? = null
        private set

    constructor(json: JSONObject?) : super() {
        initSelf(json)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            location = null
            commonInterestsTexts = null
        } else {
            location = jsonObject.optString("location")
            val interestsJA = jsonObject.optJSONArray("commonInterestsTexts")
            // A missing or empty array leaves the texts null, but an array whose entries are all
            // empty gives an empty array instead.
            if (interestsJA == null || interestsJA.length() <= 0) {
                commonInterestsTexts = null
            } else {
                val arrayList = ArrayList<String>()
                val size = interestsJA.length()
                // Empty entries are dropped, so ["music", "", "travel"] becomes a two-element
                // array.
                for (i in 0 until size) {
                    val value = interestsJA.optString(i)
                    if (!value.isNullOrEmpty()) {
                        arrayList.add(value)
                    }
                }
                commonInterestsTexts = arrayList.toTypedArray()
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
