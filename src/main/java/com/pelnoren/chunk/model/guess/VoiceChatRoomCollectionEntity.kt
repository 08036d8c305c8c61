/*
 * Reads a room collection payload from JSON: invite limits, collect counters, a user list and an
 * invite message. Parsing runs once, from the constructor through initSelf. Most setters are
 * private, so those fields change only through initSelf.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.room.RoomCollectionUserEntity

import org.json.JSONObject

class VoiceChatRoomCollectionEntity(jsonObject: JSONObject?) : IEntity, Cloneable {

    var inviteDailyMaxTimes: Int? = null
        get() = field
        private set

    var inviteAvailableTimes: Int? = null
        get() = field
        private set

    var collectCounterTotal: Int? = null
        get() = field
        private set

    var collectCounterToday: Int? = null
        get() = field
        private set

    var userEntityList: ArrayList<RoomCollectionUserEntity>? = null
        get() = field
        private set

    var inviteMsg: MultiLanguageString? = null
        get() = field

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A count is null only when its parent object is missing. If the parent exists without the
        // key, optInt gives 0. So {"invite":{"dailyMaxTimes":3}} yields 3 and 0, while no invite
        // yields null for both.
        val inviteJson:JSONObject? = jsonObject?.optJSONObject("invite")
        inviteDailyMaxTimes = inviteJson?.optInt("dailyMaxTimes")
        inviteAvailableTimes = inviteJson?.optInt("availableTimes")

        val collectCountJson: JSONObject? = jsonObject?.optJSONObject("collectCounter")
        collectCounterTotal = collectCountJson?.optInt("total")
        collectCounterToday = collectCountJson?.optInt("today")

        val usersJson = jsonObject?.optJSONArray("users")
        usersJson?.let {
            // The list stays null for a missing or empty array, and a later call without users
            // keeps the previous list.
            if (usersJson.length() > 0) {
                userEntityList = ArrayList()
                (0 until usersJson.length()).forEach {
                    userEntityList?.add(RoomCollectionUserEntity(usersJson.optJSONObject(it)))
                }
            }
        }

        inviteMsg = MultiLanguageString(jsonObject?.optJSONObject("inviteMsg"))
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

}
