/*
 * Carries a member's room id, user id, seat index and play mode between Android components as a
 * Parcelable data class.
 */
package com.pelnoren.chunk.model.guess

import android.os.Parcel
import android.os.Parcelable

data class ChatRoomMemberInformationEntity(val roomId: String?, val userId: Int, val seatIndex: Int, val playMode: String?) : Parcelable {
    /**
     * Reads in the order writeToParcel writes, and readString may return null, which is why roomId
     * and playMode are nullable.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()) {
    }

    /**
     * Strings and ints are written in constructor order, so any new field must be added at the
     * same position in both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomId)
        parcel.writeInt(userId)
        parcel.writeInt(seatIndex)
        parcel.writeString(playMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatRoomMemberInformationEntity> {
        override fun createFromParcel(parcel: Parcel): ChatRoomMemberInformationEntity {
            return ChatRoomMemberInformationEntity(parcel)
        }

        override fun newArray(size: Int): Array<ChatRoomMemberInformationEntity?> {
            return arrayOfNulls(size)
        }
    }
}
