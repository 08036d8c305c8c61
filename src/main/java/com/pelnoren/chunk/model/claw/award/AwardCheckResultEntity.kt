/*
 * Parses an award check result from JSON into a name and a had flag, which is valid only when a
 * name is present and the object was actually parsed.
 */
package com.pelnoren.chunk.model.claw.award

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class AwardCheckResultEntity : IEntity {
    var name : String? = null
        private set
    private var isHad : Int? = null

    constructor(jsonObject: JSONObject?) : super() {
        initSelf(jsonObject)
    }

    public override fun clone() = super.clone()

    override fun initSelf(jsonObject: JSONObject?) {
        name = jsonObject?.optString("name")
        isHad = jsonObject?.optInt("isHad")
    }

    override fun assertSelfNonNull(): Boolean {
        return !name.isNullOrEmpty() && isHad != null
    }

    /**
     * Only the value 1 counts as had, and a missing key reads as 0.
     */
    fun isHad() : Boolean = isHad != null && isHad == 1

}
