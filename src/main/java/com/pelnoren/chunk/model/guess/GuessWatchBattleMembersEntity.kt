/*
 * Represents one spectator of a game room, built either from JSON or from a Parcel. The parcel
 * constructor first delegates to the JSON constructor with null, which leaves the defaults in
 * place. It then reads the fields in the exact order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.guess

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat

import org.json.JSONObject

/**
 * @Description 观战成员
 */
class GuessWatchBattleMembersEntity : IEntity, Parcelable {
    var relationship: Int = 0
    var lastJoinTime: Long = 0L
    /** 用户信息 */
    var user: BaseUserEntity? = null

    /**
     * Not set from JSON; it travels only through the parcel, as a single byte.
     */
    var isShield: Boolean = false

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            relationship = optInt("relationship", 0)
            lastJoinTime = optLong("lastJoinTime", 0)
            // user is assigned whenever the JSON object is non-null, so assertSelfNonNull then
            // passes.
            user = BaseUserEntity(optJSONObject("user"))
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return user != null
    }

    constructor(parcel: Parcel) : this(null) {
        relationship = parcel.readInt()
        lastJoinTime = parcel.readLong()
        user = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        isShield = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(relationship)
        parcel.writeLong(lastJoinTime)
        parcel.writeParcelable(user, flags)
        parcel.writeByte(if (isShield) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Kotlin exposes it as the static CREATOR field, which Android looks up
     * to unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<GuessWatchBattleMembersEntity> {
        override fun createFromParcel(parcel: Parcel): GuessWatchBattleMembersEntity {
            return GuessWatchBattleMembersEntity(parcel)
        }

        override fun newArray(size: Int): Array<GuessWatchBattleMembersEntity?> {
            return arrayOfNulls(size)
        }
    }
}
