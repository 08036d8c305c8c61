/*
 * User entity with a location and a creation time, built from JSON or from a Parcel. JSON parsing
 * runs the base initSelf first. The parcel constructor reads createTime after the base fields, in
 * the same order that writeToParcel writes it.
 */
package com.pelnoren.chunk.model.room

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * 房间收藏信息实体
 */
class RoomCollectionUserEntity : BaseUserEntity {

    private var locationSwitch: Int? = null
    var locationEntity: LocationEntity? = null
        private set
    var createTime: Long? = null
        private set

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)

        // The switch is null for a null jsonObject and 0 when the key is missing, and only 1
        // counts as on.
        jsonObject?.optInt("locationSwitch").apply {
            locationSwitch = this
        }

        jsonObject?.optJSONObject("location").apply {
            // The location entity is always created, and receives null when location is absent.
            locationEntity = LocationEntity(this)
        }

        jsonObject?.optLong("createTime").apply {
            createTime = this
        }
    }

    constructor(jsonObject: JSONObject?) : super() {
        initSelf(jsonObject)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Only createTime is restored beyond the base fields, so locationSwitch and locationEntity
        // stay null. A createTime that was null when written comes back as 0.
        createTime = parcel.readLong()
    }


    fun isLocationSwitchOn(): Boolean {
        return locationSwitch != null && locationSwitch == 1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(createTime ?: 0L)
    }

    companion object CREATOR : Parcelable.Creator<RoomCollectionUserEntity> {
        override fun createFromParcel(parcel: Parcel) = RoomCollectionUserEntity(parcel)
        override fun newArray(size: Int): Array<RoomCollectionUserEntity?> = arrayOfNulls(size)
    }

}
