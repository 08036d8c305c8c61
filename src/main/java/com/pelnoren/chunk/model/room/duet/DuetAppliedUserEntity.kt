/*
 * Represents a user who applied to join a duet. It adds the raw headset and client OS strings to
 * the base user and exposes them as RoomConfig lookups. It is filled from JSON through initSelf,
 * copied from another BaseUserEntity, or read from a Parcel, and it is valid only when both raw
 * strings are present.
 */
package com.pelnoren.chunk.model.room.duet

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.room.BaseUserEntity

import org.json.JSONObject

class DuetAppliedUserEntity : BaseUserEntity, Parcelable {

    private var _headset: String? = null
    private var _cliOs: String? = null

    constructor(user: BaseUserEntity, headset: String?, cliOs: String?) : super(user) {
        _headset = headset
        _cliOs = cliOs
    }

    /**
     * Resolved on first access and then cached, so a later initSelf does not change a value that
     * has already been read.
     */
    val headset: RoomConfig.HeadsetStatus by lazy {
        RoomConfig.HeadsetStatus.look(_headset)
    }

    val cliOs: RoomConfig.CliOs by lazy {
        RoomConfig.CliOs.look(_cliOs)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : super(jsonObject)

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        if (jsonObject != null) {
            // A key is recorded only when present; an absent key stays null and makes
            // assertSelfNonNull fail, while an empty string passes.
            _headset = if (jsonObject.has("headset")) jsonObject.optString("headset") else null
            _cliOs = if (jsonObject.has("cliOs")) jsonObject.optString("cliOs") else null

        } else {
            _headset = null
            _cliOs = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return (super.assertSelfNonNull()
                && null != _headset
                && null != _cliOs)
    }

    companion object CREATOR : Parcelable.Creator<DuetAppliedUserEntity> {
        override fun createFromParcel(parcel: Parcel): DuetAppliedUserEntity {
            return DuetAppliedUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<DuetAppliedUserEntity?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read in the same order writeToParcel writes them, after the parent's fields.
        _headset = parcel.readString()
        _cliOs = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(_headset)
        parcel.writeString(_cliOs)
    }

    override fun describeContents(): Int {
        return 0
    }

}
