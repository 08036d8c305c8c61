/*
 * Carries one medal level's data: its ids, its level, the URL of its layer resource, and a
 * localized name and introduction. It is parcelled by hand, so writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order.
 */
package com.pelnoren.chunk.model.medal

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.MultiLanguageString

data class MedalEntity(
        val id: Int, // 勋章ID
        val medal_id: Int, // 勋章项ID
        val level: Int, // 勋章等级
        val slice_url: String?, // 勋章图层资源
        val name: MultiLanguageString?,
        val introduction: MultiLanguageString?
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(medal_id)
        out.writeInt(level)
        out.writeString(slice_url)
        // Either MultiLanguageString may be null, and readParcelable below then returns null for
        // it.
        out.writeParcelable(name, flags)
        out.writeParcelable(introduction, flags)
    }

    class Creator : Parcelable.Creator<MedalEntity> {
        override fun createFromParcel(parcel: Parcel) = MedalEntity(
                parcel.readInt(),  // id
                parcel.readInt(),  // medal_id
                parcel.readInt(),  // level
                parcel.readString(),  // slice_url
                parcel.readParcelable(MedalEntity::class.java.classLoader),  // 名称字段
                parcel.readParcelable(MedalEntity::class.java.classLoader)  // 介绍字段
        )

        override fun newArray(size: Int) = arrayOfNulls<MedalEntity>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MedalEntity> = Creator()
    }
}
