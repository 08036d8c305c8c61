/*
 * Parses room collection data: invite limits, collection counters, a user list and a multilingual
 * invite message. Every setter except the one for inviteMsg is private, so only initSelf fills
 * these fields.
 */
package com.pelnoren.chunk.model.room

import org.json.JSONObject

class RoomCollectionEntity(jsonObject: JSONObject?) : IEntity {

    var collectCounterAll: Int? = null
        private set

    var collectCounterToday: Int? = null
        private set

    var inviteMsg: MultiLanguageString? = null

    var inviteDailyMaxTimes: Int? = null
        private set

    var inviteAvailableTimes: Int? = null
        private set

    var userEntityList: ArrayList<RoomCollectionUserEntity>? = null
        private set

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun assertSelfNonNull() = true

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.optJSONObject("invite").apply {
            // The value is null when invite is absent, but 0 when invite exists without the key.
            inviteDailyMaxTimes = this?.optInt("dailyMaxTimes")
            inviteAvailableTimes = this?.optInt("availableTimes")
        }

        jsonObject?.optJSONObject("collectCounter").apply {
            // The counters follow the same rule: null without collectCounter, and 0 for a missing
            // key.
            collectCounterAll = this?.optInt("all")
            collectCounterToday = this?.optInt("today")
        }

        jsonObject?.optJSONArray("users")?.let {
            // An absent or empty users array leaves userEntityList null.
            if (it.length() > 0) {
                userEntityList = ArrayList()
                userEntityList?.run {
                    repeat(it.length()) { position ->
                        add(RoomCollectionUserEntity(it.optJSONObject(position)))
                    }
                }
            }
        }

        // The message object is always created, even from a null jsonObject.
        inviteMsg = MultiLanguageString(jsonObject?.optJSONObject("inviteMsg"))
    }

}
