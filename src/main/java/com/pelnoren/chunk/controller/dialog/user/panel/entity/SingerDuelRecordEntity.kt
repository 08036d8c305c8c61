/*
 * Holds three integer counters and an optional medal for one player record and lets Android copy
 * it through a Parcel. writeToParcel writes playNum, snippetPassNum, winRate, then the medal, and
 * CREATOR.createFromParcel reads them back in that same order.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.entity

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity

class SingerDuelRecordEntity(val playNum: Int, val snippetPassNum: Int, val winRate: Int, val medal: SimpleMedalWallEntity?): Parcelable{
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SingerDuelRecordEntity> {
            override fun createFromParcel(parcel: Parcel): SingerDuelRecordEntity {
                // The three readInt calls fill the parameters left to right, matching the write
                // order. A null medal round-trips as null.
                return SingerDuelRecordEntity(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readParcelable(SingerDuelRecordEntity::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<SingerDuelRecordEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(playNum)
        parcel.writeInt(snippetPassNum)
        parcel.writeInt(winRate)
        parcel.writeParcelable(medal, flags)
    }
}
