/*
 * Extends BaseUserEntity with a rank value and a pendant URL for one row of the ranking list.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.rank

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteRankRankingEntity(jsonObject: JSONObject?) : BaseUserEntity(jsonObject), IEntity {

    var rankValue: Int = 0
        private set
    var pendantUrl: String? = null
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // The base class parses its own fields first; validity then needs both the base check and
        // a rankValue of at least 0, so a row without rankValue, read as -1, is rejected.
        super.initSelf(jsonObject)
        if (jsonObject != null) {
            rankValue = jsonObject.optInt("rankValue", -1)
            pendantUrl = jsonObject.optString("pendantUrl", "")
        } else {
            rankValue = -1
            pendantUrl = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return super.assertSelfNonNull() && rankValue >= 0
    }

}
