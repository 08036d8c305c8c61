/*
 * Holds one entry of a user's mood collection, filled from JSON through initSelf or from a Parcel
 * through the secondary constructor. The parcel constructor first runs the primary constructor
 * with null, so initSelf does nothing and the parcel reads then overwrite the defaults.
 * writeToParcel and the parcel constructor must keep the same field order and types. isChecked is
 * never read from JSON and travels only through parcels.
 */
package com.pelnoren.chunk.controller.activity.users.moodcollection

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.readParcelableCompat
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class UserMoodCollectEntity(jsonObject: JSONObject?) : IEntity, Parcelable {

    var collectedNum = 0
    var user: BaseUserEntity? = null
    var chorusUser: BaseUserEntity? = null
    var cover = ""
    var feedId = ""
    var name = ""
    var title = ""
    /**
     * The -1 defaults survive only when no JSON is given, because optInt in initSelf yields 0 for
     * a missing key.
     */
    var isAuthorRemoved = -1
    var isInAuthorBlacklist = -1
    var isForbidden = -1
    var isDelete = -1
    var isUnableToVisit = -1
    var hasOtherError = -1
    var chorusCount:Long = -1
    var chorusStatus = -1
    var isBoard = -1
    var isMv = -1

    var isChecked = false

    init {
        initSelf(jsonObject)
    }

    /**
     * The copy is shallow, so user and chorusUser stay shared with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(parcel: Parcel) : this(null) {
        val classLoader = BaseUserEntity::class.java.classLoader
        collectedNum = parcel.readInt()
        user = parcel.readParcelableCompat(classLoader, BaseUserEntity::class.java)
        chorusUser = parcel.readParcelableCompat(classLoader, BaseUserEntity::class.java)
        // Calling toString on a null read would give the text "null"; writeToParcel always writes
        // these non-null strings.
        cover = parcel.readString().toString()
        feedId = parcel.readString().toString()
        name = parcel.readString().toString()
        title = parcel.readString().toString()
        isAuthorRemoved = parcel.readInt()
        isInAuthorBlacklist = parcel.readInt()
        isForbidden = parcel.readInt()
        isDelete = parcel.readInt()
        isUnableToVisit = parcel.readInt()
        hasOtherError = parcel.readInt()
        chorusCount = parcel.readLong()
        chorusStatus = parcel.readInt()
        isBoard = parcel.readInt()
        isMv = parcel.readInt()
        // writeToParcel stores 1 for true, and any nonzero byte reads back as true.
        isChecked = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(collectedNum)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(chorusUser, flags)
        parcel.writeString(cover)
        parcel.writeString(feedId)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeInt(isAuthorRemoved)
        parcel.writeInt(isInAuthorBlacklist)
        parcel.writeInt(isForbidden)
        parcel.writeInt(isDelete)
        parcel.writeInt(isUnableToVisit)
        parcel.writeInt(hasOtherError)
        parcel.writeLong(chorusCount)
        parcel.writeInt(chorusStatus)
        parcel.writeInt(isBoard)
        parcel.writeInt(isMv)
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
     * parcels.
     */
    companion object CREATOR : Parcelable.Creator<UserMoodCollectEntity> {
        override fun createFromParcel(parcel: Parcel): UserMoodCollectEntity {
            return UserMoodCollectEntity(parcel)
        }

        override fun newArray(size: Int): Array<UserMoodCollectEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            collectedNum = optInt("collectedNum")
            // A new BaseUserEntity is made even when the key is missing and optJSONObject returns
            // null.
            user = BaseUserEntity(optJSONObject("user"))
            chorusUser = BaseUserEntity(optJSONObject("chorusUser"))
            cover = optString("cover")
            feedId = optString("feedId")
            name = optString("name")
            title = optString("title")
            isAuthorRemoved = optInt("isAuthorRemoved")
            isInAuthorBlacklist = optInt("isInAuthorBlacklist")
            isForbidden = optInt("isForbidden")
            isDelete = optInt("isDelete")
            // This JSON key is spelled with a capital A, unlike the field name, and keys must
            // match exactly.
            isUnableToVisit = optInt("isUnAbleToVisit")
            hasOtherError = optInt("hasOtherError")
            // optLong gives 0 when the key is absent, replacing the -1 default.
            chorusCount = optLong("chorusCount")
            chorusStatus = optInt("chorusStatus")
            isBoard = optInt("isBoard")
            isMv = optInt("isMv")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

}
