/*
 * Holds one group's id and mute flag, built directly, from JSON or from a Parcel. writeToParcel
 * and the Parcel constructor handle the two fields in the same order.
 */
package com.pelnoren.chunk.model.login

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 群聊设置
 *
 */
class GroupChatSettings : Parcelable, IEntity {

    /** 群组id  */
    var groupId: String? = null

    /** 是否开启免打扰 0关闭 1开启  */
    var mute: Int = 0

    constructor(groupId: String, mute: Int) {
        this.groupId = groupId
        this.mute = mute
    }

    constructor(parcel: Parcel) {
        groupId = parcel.readString()
        mute = parcel.readInt()
    }

    constructor(json: JSONObject?) {
        initSelf(json)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeInt(mute)
    }

    /**
     * Null JSON resets both fields; a present JSON without groupId gives an empty string.
     */
    override fun initSelf(json: JSONObject?) {
        if (json != null) {
            groupId = json.optString("groupId")
            mute = json.optInt("mute", 0)
        } else {
            groupId = null
            mute = 0
        }
    }

    /**
     * Valid only with a non-empty groupId, so JSON lacking groupId fails this check.
     */
    override fun assertSelfNonNull(): Boolean {
        return groupId != null && groupId!!.isNotEmpty()
    }

    /**
     * Only 1 means muted; any other value reads as not muted.
     */
    fun hasMute(): Boolean {
        return mute == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object CREATOR : Parcelable.Creator<GroupChatSettings> {
        override fun createFromParcel(parcel: Parcel): GroupChatSettings {
            return GroupChatSettings(parcel)
        }

        override fun newArray(size: Int): Array<GroupChatSettings?> {
            return arrayOfNulls(size)
        }
    }

}
