/*
 * Holds one accompaniment playlist's detail: owner, limits, counters and its AccompanyInfo beats.
 * The primary constructor fills it from JSON through initSelf. The Parcel constructor first calls
 * this(null), then overwrites fields in the exact order writeToParcel writes them. The beats
 * setter copies into a list the entity owns rather than keeping the caller's list.
 */
package com.pelnoren.chunk.model.user

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat

import org.json.JSONObject

class UserAccompanyGroupDetailEntity(json: JSONObject?) : IEntity, Parcelable {
    var playListId: String? = ""
    var maxCollectNum: Long = 0
        private set
    var userCollectNum: Long = 0
        private set
    var maxBeatNum: Long = 0
        private set
    var user: BaseUserEntity? = null
        private set
    var cover: String? = null
    var name: String? = null
    var collectNum = 0
    var status = 0
    var isCollect: Int? = null
        private set
    var source: String? = null
        private set
    var beats: ArrayList<AccompanyInfo>? = null
        set(mBeats) {
            // Creates the backing list on first use, clears it and copies mBeats in, so assigning
            // null yields an empty list and later edits to the passed list never reach this
            // entity.
            if (field == null)
                field = ArrayList()
            field!!.clear()
            if (mBeats != null)
                field!!.addAll(mBeats)
        }

    constructor(parcel: Parcel) : this(null) {
        playListId = parcel.readString()
        // writeValue tags the boxed Long, so readValue returns a Long and the plain cast holds
        // only while read and write orders match.
        maxCollectNum = parcel.readValue(Long::class.java.classLoader) as Long
        userCollectNum = parcel.readValue(Long::class.java.classLoader) as Long
        maxBeatNum = parcel.readValue(Long::class.java.classLoader) as Long
        user = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        cover = parcel.readString()
        name = parcel.readString()
        collectNum = parcel.readValue(Int::class.java.classLoader) as Int
        // The safe cast lets a null isCollect written by writeToParcel come back as null.
        isCollect = parcel.readValue(Int::class.java.classLoader) as? Int
        source = parcel.readString()
        beats = parcel.createTypedArrayList(AccompanyInfo.CREATOR)
    }

    fun getBeatsNum(): Int {
        return if (beats == null) 0 else beats!!.size
    }

    init {
        initSelf(json)
    }

    /**
     * Init blocks run in declaration order, so this runs after initSelf and a JSON-built instance
     * keeps an empty playListId.
     */
    init {
        playListId = ""
    }

    fun setDefaultData(name: String?, userEntity: BaseUserEntity, maxBeatNum: Long) {
        this.name = name
        this.user = userEntity
        this.maxBeatNum = maxBeatNum
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            maxCollectNum = jsonObject.optLong("maxCollectNum")
            userCollectNum = jsonObject.optLong("userCollectNum")
            // A missing maxBeatNum falls back to 200, while the other counts fall back to 0.
            maxBeatNum = jsonObject.optLong("maxBeatNum", 200)
            // A BaseUserEntity is created even when "user" is missing, so after JSON parsing
            // assertSelfNonNull returns true.
            user = BaseUserEntity(jsonObject.optJSONObject("user"))
            cover = jsonObject.optString("cover")
            name = jsonObject.optString("name")
            collectNum = jsonObject.optInt("collectNum")
            isCollect = jsonObject.optInt("isCollect")
            source = jsonObject.optString("source")
            // A present "beats" key resets the list to empty; an absent key leaves beats as it
            // was, null on a fresh instance.
            if (jsonObject.has("beats")) {
                beats = ArrayList()
                val len = jsonObject.optJSONArray("beats")
                // A missing, non-array or empty "beats" value adds nothing.
                len?.takeIf { it.length() > 0 }?.run {
                    val size = this.length()
                    for (i in 0 until size) {
                        beats!!.add(AccompanyInfo(this.optJSONObject(i)))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean = user != null

    /**
     * Must stay in the same order as the Parcel constructor's eleven reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playListId)
        parcel.writeValue(maxCollectNum)
        parcel.writeValue(userCollectNum)
        parcel.writeValue(maxBeatNum)
        parcel.writeParcelable(user, flags)
        parcel.writeString(cover)
        parcel.writeString(name)
        parcel.writeValue(collectNum)
        parcel.writeValue(isCollect)
        parcel.writeString(source)
        parcel.writeTypedList(beats)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UserAccompanyGroupDetailEntity> {
        override fun createFromParcel(parcel: Parcel): UserAccompanyGroupDetailEntity {
            return UserAccompanyGroupDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<UserAccompanyGroupDetailEntity?> {
            return arrayOfNulls(size)
        }
    }

}
