/*
 * Holds nullable match stats and an optional medal for one player record, with structural equality
 * from the data class. It uses the same presence-flag Parcel layout as the other nullable records,
 * except that correctNum is a Double. The reader must therefore read a double, not an int, after
 * that field's flag.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.entity

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity

data class SongquizRecordEntity(
        val playNum: Int?,
        val mvpNum: Int?,
        val correctNum: Double?,
        val winRate: Int?,
        val medal: SimpleMedalWallEntity?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SongquizRecordEntity> {
            override fun createFromParcel(parcel: Parcel): SongquizRecordEntity {
                // Each field reads a flag, then a value only when the flag is non-zero. The third
                // value is read with readDouble because writeToParcel writes correctNum as a
                // double, and reading it as an int would misalign every later read.
                return SongquizRecordEntity(
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readParcelable(SongquizRecordEntity::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<SongquizRecordEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null field writes only the flag 0, and a set field writes 1 and then its value. For
     * example, correctNum = 0.5 writes the int 1 followed by the double 0.5.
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
            parcel.writeDouble(correctNum)
        }
        if (winRate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(winRate)
        }
        // The medal goes after all four flag-and-value pairs, where createFromParcel expects it.
        parcel.writeParcelable(medal, flags)
    }
}
