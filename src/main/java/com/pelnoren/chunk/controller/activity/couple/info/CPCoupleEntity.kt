/*
 * Holds one couple relationship's record. initSelf fills it from a server JSON object,
 * toJsonObject writes it back to JSON, and the Parcel methods pass it between Android components.
 * Fields have private setters, so after construction they change only through initSelf or a
 * subclass. Some JSON keys differ from the property names ("checkinDuration", "mementoId",
 * "userPair"). The parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

open class CPCoupleEntity : IEntity, Parcelable {

    var coupleId: Int = 0
        private set
    var createTime: Long = 0
        private set
    var duration: Int = 0
        private set
    var checkInDuration: Int = 0
        private set
    var coupleNum: Long = 0
        private set
    var coupleUserEntity: CoupleUserEntity? = null
        private set
    var tokenId: String? = null//mementoId
        private set
    var inviteUserId:Int = 0
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * initSelf is open, so when a subclass is being built, the subclass override runs here.
     * CPHouseCoupleEntity then resets its own fields through its property initializers and calls
     * initSelf again.
     */
    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    private constructor()

    override fun initSelf(jsonObject: JSONObject?) {
        // A null object leaves every field at its default of 0 or null.
        jsonObject?.apply {
            coupleId = optInt("coupleId")
            createTime = optLong("createTime")
            duration = optInt("duration")
            val userPairJsonObject = optJSONObject("userPair")
            // When "userPair" is absent, the previous coupleUserEntity is kept rather than
            // cleared.
            if (null != userPairJsonObject) {
                coupleUserEntity = CoupleUserEntity(userPairJsonObject)
            }
            checkInDuration = optInt("checkinDuration")
            coupleNum = optLong("coupleNum")
            tokenId = optString("mementoId")
            inviteUserId = optInt("inviteUserId",0)
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Valid only with positive ids and time plus a parsed user pair; coupleId 5 with
        // createTime 0 gives false.
        return coupleId > 0 && createTime > 0 && null != coupleUserEntity && inviteUserId > 0
    }

    fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        // Any exception from put is swallowed, and the object built so far is returned.
        try {
            jsonObject.put("coupleId", coupleId)
            jsonObject.put("createTime", createTime)
            jsonObject.put("duration", duration)
            if (null != coupleUserEntity) {
                jsonObject.put("userPair", coupleUserEntity!!.toJsonObject())
            }
            jsonObject.put("checkinDuration", checkInDuration)
            jsonObject.put("coupleNum", coupleNum)
            // A null tokenId removes "mementoId" rather than storing a null value.
            jsonObject.put("mementoId", tokenId)
            jsonObject.put("inviteUserId", inviteUserId)
        } catch (e: Exception) {

        }

        return jsonObject
    }

    /**
     * Reads in the same order writeToParcel writes; a subclass continues reading from where this
     * stops.
     */
    constructor(parcel: Parcel) {
        coupleId = parcel.readInt()
        createTime = parcel.readLong()
        duration = parcel.readInt()
        checkInDuration = parcel.readInt()
        coupleNum = parcel.readLong()
        coupleUserEntity = parcel.readParcelableCompat(CoupleUserEntity::class.java.classLoader, CoupleUserEntity::class.java)
        tokenId = parcel.readString()
        inviteUserId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coupleId)
        parcel.writeLong(createTime)
        parcel.writeInt(duration)
        parcel.writeInt(checkInDuration)
        parcel.writeLong(coupleNum)
        parcel.writeParcelable(coupleUserEntity, flags)
        parcel.writeString(tokenId)
        parcel.writeInt(inviteUserId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CPCoupleEntity> {
        override fun createFromParcel(parcel: Parcel): CPCoupleEntity {
            return CPCoupleEntity(parcel)
        }

        override fun newArray(size: Int): Array<CPCoupleEntity?> {
            return arrayOfNulls(size)
        }
    }
}
