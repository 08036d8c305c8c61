/*
 * Holds four nullable integer stats and an optional medal for one player record, with structural
 * equality from the data class. Each nullable stat goes into the Parcel as a presence flag,
 * followed by the value only when one exists. createFromParcel must read the flags and values in
 * exactly the order writeToParcel writes them.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.entity

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity

data class GuessRecordEntity(
        val playNum: Int?,
        val mvpNum: Int?,
        val correctNum: Int?,
        val winRate: Int?,
        val medal: SimpleMedalWallEntity?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GuessRecordEntity> {
            override fun createFromParcel(parcel: Parcel): GuessRecordEntity {
                // Each argument reads its flag first and then reads a value only when the flag is
                // non-zero. For example, the stream 0, 1, 5 yields playNum = null and mvpNum = 5.
                // The value of a null field is never read.
                return GuessRecordEntity(
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readParcelable(GuessRecordEntity::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<GuessRecordEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flag 0 means null and 1 means a value follows, so a null field takes one int and a set
     * field takes two. For example, playNum = 7 writes 1 then 7, and playNum = null writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (playNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(playNum)
        }
        if (mvpNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mvpNum)
        }
        if (correctNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(correctNum)
        }
        if (winRate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(winRate)
        }
        // The medal goes last because the reader takes it only after all four flag-and-value
        // pairs.
        parcel.writeParcelable(medal, flags)
    }
}
