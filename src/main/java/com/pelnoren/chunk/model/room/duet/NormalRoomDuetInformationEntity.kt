/*
 * Carries room, task and duet identifiers across Android Parcel boundaries, and any of them may be
 * null.
 */
package com.pelnoren.chunk.model.room.duet

import android.os.Parcel
import android.os.Parcelable

data class NormalRoomDuetInformationEntity(
        val roomId: String?,
        val taskId: String?,
        val duetId: String?
) : Parcelable {

    /**
     * Reads the strings in the order that writeToParcel writes them: roomId, taskId, duetId.
     * Change both sides together, or the values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomId)
        parcel.writeString(taskId)
        parcel.writeString(duetId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NormalRoomDuetInformationEntity> {
        override fun createFromParcel(parcel: Parcel): NormalRoomDuetInformationEntity {
            return NormalRoomDuetInformationEntity(parcel)
        }

        override fun newArray(size: Int): Array<NormalRoomDuetInformationEntity?> {
            return arrayOfNulls(size)
        }
    }
}
