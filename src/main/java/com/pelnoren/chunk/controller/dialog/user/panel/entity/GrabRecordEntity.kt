/*
 * Holds three integer counters and an optional medal for one player record and lets Android copy
 * it through a Parcel. writeToParcel and CREATOR.createFromParcel share one layout: championTimes,
 * MVPTimes, songPoolNum, then the medal.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.entity

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity

class GrabRecordEntity(val championTimes: Int, val MVPTimes: Int ,val songPoolNum: Int, val medal: SimpleMedalWallEntity?): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GrabRecordEntity> {
            override fun createFromParcel(parcel: Parcel): GrabRecordEntity {
                // Arguments are evaluated left to right, so each readInt takes the int written for
                // the matching constructor parameter.
                return GrabRecordEntity(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readParcelable(GrabRecordEntity::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<GrabRecordEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(championTimes)
        parcel.writeInt(MVPTimes)
        parcel.writeInt(songPoolNum)
        parcel.writeParcelable(medal, flags)
    }
}
