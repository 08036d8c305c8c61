/*
 * Parses one page of contribution data: the caller's own summary, a list of contributor rows, and
 * a cursor for the next page. Each nested JSON object is passed to its own entity's JSON
 * constructor. Parceling relies on those entities' own Parcelable code. writeToParcel and the
 * Parcel constructor must keep the same order: me, users, offset.
 */
package com.pelnoren.chunk.model.mood.contribution

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

/**
 * 贡献
 */
class MoodContributionEntity : IEntity, Parcelable, Cloneable {
    var me: MoodContributionMeEntity? = null//个人贡献信息
    var users: ArrayList<MoodContributionUserEntity>? = null//贡献列表
    var offset: String? = null//游标 下次分页参数

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * The reads must mirror writeToParcel. me can come back null, because writeParcelable accepts
     * a null value.
     */
    constructor(parcel: Parcel) : this(null as? JSONObject) {
        me = parcel.readParcelableCompat(MoodContributionMeEntity::class.java.classLoader, MoodContributionMeEntity::class.java)
        users = parcel.createTypedArrayList(MoodContributionUserEntity.CREATOR)
        offset = parcel.readString()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // A "me" key holding JSON null still builds an entity. optJSONObject returns null, so
            // MoodContributionMeEntity's initSelf skips it and all of its fields stay null.
            if (jsonObject.has("me")) {
                this.me = MoodContributionMeEntity(it.optJSONObject("me"))
            }

            // isNull is true for a missing key and for an explicit JSON null, so both leave offset
            // null instead of getting a string from optString.
            this.offset = if (it.isNull("offset")) null else it.optString("offset")

            val usersArr = it.optJSONArray("users")
            // Without a "users" array the list stays null, and assertSelfNonNull rejects that. An
            // empty array gives an empty list, which passes.
            if (usersArr != null) {
                this.users = ArrayList()
                val size = usersArr.length()
                for (n in 0 until size) {
                    val usersItemJson = usersArr.optJSONObject(n)
                    // Entries that are not objects are dropped, so [{...}, 5, {...}] yields two
                    // users.
                    if (usersItemJson != null) {
                        this.users!!.add(MoodContributionUserEntity(usersItemJson))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return users != null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(me, flags)
        // A null list is written as a marker that createTypedArrayList reads back as null.
        parcel.writeTypedList(users)
        parcel.writeString(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    companion object CREATOR : Parcelable.Creator<MoodContributionEntity> {
        override fun createFromParcel(parcel: Parcel): MoodContributionEntity {
            return MoodContributionEntity(parcel)
        }

        override fun newArray(size: Int): Array<MoodContributionEntity?> {
            return arrayOfNulls(size)
        }
    }
}
