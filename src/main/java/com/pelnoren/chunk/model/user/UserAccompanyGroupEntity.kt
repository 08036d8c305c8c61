/*
 * Holds one accompaniment playlist summary, built from JSON through the init block or from a
 * Parcel through the secondary constructor. That constructor calls this(null) and then reads
 * fields in the order writeToParcel writes them, so both lists must change together.
 */
package com.pelnoren.chunk.model.user

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat

import org.json.JSONObject

class UserAccompanyGroupEntity(json: JSONObject?) : Parcelable, IEntity {
    //标记是否为头部
    var isHead: Boolean = false
    var playlistId: String? = null
        private set
    var cover: String? = null
    var name: String? = null
    var beatNum: Int? = null
    var collectNum: Long? = null
        private set
    var createTime: Long = 0
        private set
    var user: BaseUserEntity? = null
    var status: Int? = null

    init {
        initSelf(json)
    }

    constructor(parcel: Parcel) : this(null) {
        playlistId = parcel.readString()
        cover = parcel.readString()
        name = parcel.readString()
        // Nullable counters use safe casts so a null written by writeValue reads back as null;
        // createTime is non-null, so its cast is a plain one.
        beatNum = parcel.readValue(Int::class.java.classLoader) as? Int
        collectNum = parcel.readValue(Long::class.java.classLoader) as? Long
        createTime = parcel.readValue(Long::class.java.classLoader) as Long
        user = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        status = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Sets id and name and zeroes both counts, leaving cover, user and status unchanged; both
     * arguments default to null.
     */
    fun setDefaultValue(playlistId: String? = null, name: String? = null) {
        this.playlistId = playlistId
        this.name = name
        beatNum = 0
        collectNum = 0
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            // optString gives "" for a missing playlistId, so a JSON-built instance always passes
            // assertSelfNonNull.
            playlistId = jsonObject.optString("playlistId")
            cover = jsonObject.optString("cover", "")
            name = jsonObject.optString("name", "")
            beatNum = jsonObject.optInt("beatNum", 0)
            collectNum = jsonObject.optLong("collectNum", 0)
            createTime = jsonObject.optLong("createTime", 0)
            // user is replaced only when "user" holds an object; otherwise it keeps its earlier
            // value.
            jsonObject.optJSONObject("user")?.apply {
                user = BaseUserEntity(this)
            }
            status = jsonObject.optInt("status", 0)
        }
    }

    /**
     * Public route to collectNum, whose own setter is private.
     */
    fun setCollectNum(collectNum: Long) {
        this.collectNum = collectNum
    }

    /**
     * A Parcel-built instance fails this when playlistId was written as null.
     */
    override fun assertSelfNonNull(): Boolean = playlistId != null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playlistId)
        parcel.writeString(cover)
        parcel.writeString(name)
        parcel.writeValue(beatNum)
        parcel.writeValue(collectNum)
        parcel.writeValue(createTime)
        parcel.writeParcelable(user, flags)
        parcel.writeValue(status)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserAccompanyGroupEntity> {
        override fun createFromParcel(parcel: Parcel): UserAccompanyGroupEntity {
            return UserAccompanyGroupEntity(parcel)
        }

        override fun newArray(size: Int): Array<UserAccompanyGroupEntity?> {
            return arrayOfNulls(size)
        }
    }
}
