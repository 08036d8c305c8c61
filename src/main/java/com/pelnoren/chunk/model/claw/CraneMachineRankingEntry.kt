/*
 * Represents one ranking row for a crane machine, with user, party, nickname, avatar and state
 * fields, filled from JSON or restored from a Parcel. Both paths start from the JSON constructor.
 * A Parcel-built entry gets null input there, so it keeps the -1 and null defaults until the
 * parcelled values are read.
 */
package com.pelnoren.chunk.model.claw

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class CraneMachineRankingEntry : IEntity, Parcelable {

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?){

        initSelf(jsonObject)

    }

    /**
     * The read order (int, int, string, string, int) must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        userId = parcel.readInt()
        partyId = parcel.readInt()
        // A null nickname read from the parcel stays null, so it survives the round trip.
        nickname = parcel.readString()
        // Same as nickname: a null avatar comes back as null.
        avatar = parcel.readString()
        state = parcel.readInt()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null){
            // optInt gives 0 for a missing key, so the -1 defaults survive only when no JSON
            // object is passed; optString likewise gives an empty string, not null.
            userId = jsonObject.optInt("userId")
            partyId = jsonObject.optInt("partyId")
            nickname = jsonObject.optString("nickname")
            avatar = jsonObject.optString("avatar")
            state = jsonObject.optInt("state")
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeInt(partyId)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeInt(state)
    }
    override fun describeContents(): Int {
        return 0
    }

    /**
     * 用户id
     */
    var userId: Int = -1

    var partyId: Int = -1

    /**
     * 昵称
     */
    var nickname: String? = null

    /**
     * 头像
     */
    var avatar: String? = null

    var state: Int = -1

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    companion object CREATOR : Parcelable.Creator<CraneMachineRankingEntry> {
        override fun createFromParcel(parcel: Parcel): CraneMachineRankingEntry {
            return CraneMachineRankingEntry(parcel)
        }

        override fun newArray(size: Int): Array<CraneMachineRankingEntry?> {
            return arrayOfNulls(size)
        }
    }


}
