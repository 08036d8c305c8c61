/*
 * Represents one claw doll room on the home screen, filled from JSON by initSelf or restored from
 * a Parcel, and exposes derived status flags as computed properties. The Parcel constructor first
 * runs the JSON constructor with null, which leaves the defaults, then overwrites every field in
 * the order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.claw.home

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class ClawDollHomeRoomEntity : IEntity, Parcelable {

    var id = 0
    var machineId = 0
    var coin = 0
    var currency: String? = null
    var coverImage: String? = null
    var awardName: String? = null
    /**
     * Stays -1 only when no JSON was given, because initSelf sets 0 when the status key is absent.
     */
    var status = -1
    var promiseTarget: Int? = null
    var isPinch: Int? = null
    var isGaming = 0
    var prizeName: String? = null
    var prizeId: Int? = null
    var isAutoDismount = 0

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * Reads must follow writeToParcel's order exactly, because swapping two lines would shift
     * every later field.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        id = parcel.readInt()
        machineId = parcel.readInt()
        coin = parcel.readInt()
        currency = parcel.readString()
        coverImage = parcel.readString()
        awardName = parcel.readString()
        status = parcel.readInt()
        // readValue pairs with writeValue so that a null Int survives the round trip, which a
        // plain readInt could not carry.
        promiseTarget = parcel.readValue(Int::class.java.classLoader) as? Int
        isPinch = parcel.readValue(Int::class.java.classLoader) as? Int
        isGaming = parcel.readInt()
        prizeName = parcel.readString()
        prizeId = parcel.readValue(Int::class.java.classLoader) as? Int
        isAutoDismount = parcel.readInt()
    }

    public override fun clone() = super.clone()

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            id = jsonObject.optInt("id", 0)
            machineId = jsonObject.optInt("machineId", 0)
            coin = jsonObject.optInt("coin", 0)
            currency = jsonObject.optString("currency")
            coverImage = jsonObject.optString("coverImage")
            awardName = jsonObject.optString("awardName")
            status = jsonObject.optInt("status")
            // Absent keys give 0 here, so these nullable fields are null only when no JSON was
            // parsed.
            promiseTarget = jsonObject.optInt("promiseTarget", 0)
            isPinch = jsonObject.optInt("isPinch", 0)
            isGaming = jsonObject.optInt("isGaming", 0)
            prizeName = jsonObject.optString("prizeName")
            prizeId = jsonObject.optInt("prizeId")
            isAutoDismount = jsonObject.optInt("isAutoDismount")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Both ids must be positive, and a missing id reads as 0 and fails the check.
        return id > 0 && machineId > 0
    }

    val isRestOfCurrentRoom: Boolean
        get() = status == 4
    val isPinchState: Boolean
        get() = isPinch != null && isPinch == 1
    val isGamingState: Boolean
        get() = isGaming == 1
    /**
     * A null currency compares unequal, so it yields false.
     */
    val isToken: Boolean
        get() = "token" == currency
    /**
     * True when the value is 0, which is also what a missing isAutoDismount key yields.
     */
    val isAutoDismountState: Boolean
        get() = isAutoDismount == 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(machineId)
        parcel.writeInt(coin)
        parcel.writeString(currency)
        parcel.writeString(coverImage)
        parcel.writeString(awardName)
        parcel.writeInt(status)
        parcel.writeValue(promiseTarget)
        parcel.writeValue(isPinch)
        parcel.writeInt(isGaming)
        parcel.writeString(prizeName)
        parcel.writeValue(prizeId)
        parcel.writeInt(isAutoDismount)
    }

    companion object CREATOR : Parcelable.Creator<ClawDollHomeRoomEntity> {
        override fun createFromParcel(parcel: Parcel): ClawDollHomeRoomEntity {
            return ClawDollHomeRoomEntity(parcel)
        }

        override fun newArray(size: Int): Array<ClawDollHomeRoomEntity?> {
            return arrayOfNulls(size)
        }
    }
}
