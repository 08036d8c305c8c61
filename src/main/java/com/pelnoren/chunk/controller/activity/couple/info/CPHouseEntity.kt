/*
 * Top-level house payload: status, help and footer texts, the pending invitation, the couple info
 * and the list of used mementos. initSelf builds the nested entities from JSON sub-objects. The
 * parcel constructor first runs the JSON constructor with null so all fields start at their
 * defaults, then overwrites them in the order writeToParcel uses.
 */
package com.pelnoren.chunk.controller.activity.couple.info

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class CPHouseEntity : IEntity, Parcelable {
    /**
     * Nullable so assertSelfNonNull can tell a filled object from an empty one. optInt gives 0 for
     * a missing key, so any non-null JSON makes status non-null.
     */
    var status: Int? = null
        private set
    var helpUrl: String? = null//帮助页面URL
        private set
    var footerText: String? = null//底部文案
        private set

    var description: String? = null //说明
        private set

    var invitedUser: CoupleInvitedUserEntity? = null
        private set
    var cpHouseCoupleEntity: CPHouseCoupleEntity? = null
        private set
    var mementoList: ArrayList<CoupleTokenEntity>? = null
        private set

    var releaseTipDuration: Int? = null
        private set

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            status = optInt("status")
            helpUrl = optString("helpUrl")
            footerText = optString("footerText")
            // Falls back to 30 when the key is missing or not a number.
            releaseTipDuration = optInt("releaseTipDuration",30)
            description = optString("description")
            // Both nested entities are always created, even from a null sub-object, so after JSON
            // parsing they are never null.
            invitedUser = CoupleInvitedUserEntity(optJSONObject("invitation"))
            cpHouseCoupleEntity = CPHouseCoupleEntity(optJSONObject("coupleInfo"))
            val mementoListJsonArray = optJSONArray("usedMementos")
            // A missing or empty array leaves mementoList null, never an empty list.
            if (null != mementoListJsonArray && mementoListJsonArray.length() > 0) {
                mementoList = ArrayList()
                val arraySize = mementoListJsonArray.length()
                for (index in 0 until arraySize) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed on to CoupleTokenEntity as is.
                    mementoList?.add(CoupleTokenEntity(mementoListJsonArray.optJSONObject(index)))
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return null != status
    }


    constructor(parcel: Parcel) : this(null as JSONObject?) {
        // readValue keeps a null status, which a plain readInt could not.
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        helpUrl = parcel.readString()
        footerText = parcel.readString()
        description = parcel.readString()
        invitedUser = parcel.readParcelableCompat(CoupleInvitedUserEntity::class.java.classLoader,CoupleInvitedUserEntity::class.java)
        cpHouseCoupleEntity = parcel.readParcelableCompat(CPHouseCoupleEntity::class.java.classLoader,CPHouseCoupleEntity::class.java)
        mementoList = parcel.createTypedArrayList(CoupleTokenEntity.CREATOR)
        releaseTipDuration = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(status)
        parcel.writeString(helpUrl)
        parcel.writeString(footerText)
        parcel.writeString(description)
        parcel.writeParcelable(invitedUser, flags)
        parcel.writeParcelable(cpHouseCoupleEntity, flags)
        // A null list is written as a marker that createTypedArrayList reads back as null.
        parcel.writeTypedList(mementoList)
        parcel.writeValue(releaseTipDuration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CPHouseEntity> {
        override fun createFromParcel(parcel: Parcel): CPHouseEntity {
            return CPHouseEntity(parcel)
        }

        override fun newArray(size: Int): Array<CPHouseEntity?> {
            return arrayOfNulls(size)
        }
    }
}
