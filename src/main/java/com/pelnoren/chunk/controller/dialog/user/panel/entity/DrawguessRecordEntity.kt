/*
 * Holds three integer counters and an optional medal for one player record and lets Android copy
 * it through a Parcel. writeToParcel and CREATOR.createFromParcel must agree on field order: three
 * ints in constructor order, then the medal.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.entity

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity

class DrawguessRecordEntity(val tacitCount: Int, val totalScore: Int, val championCount: Int, val medal: SimpleMedalWallEntity?): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawguessRecordEntity> {
            override fun createFromParcel(parcel: Parcel): DrawguessRecordEntity {
                // Reads in the order writeToParcel wrote, so reordering either side shifts every
                // value. A medal written as null comes back as null.
                return DrawguessRecordEntity(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readParcelable(DrawguessRecordEntity::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<DrawguessRecordEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tacitCount)
        parcel.writeInt(totalScore)
        parcel.writeInt(championCount)
        parcel.writeParcelable(medal, flags)
    }
}
