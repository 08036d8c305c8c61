/*
 * Holds one room label that is read from JSON and passed between components as a Parcelable. JSON
 * fills the id, type, names and join notice, while isChecked is never read from JSON and is kept
 * only through the parcel.
 */
package com.pelnoren.chunk.model.room

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.readParcelableCompat

import org.json.JSONObject

class RoomLabelListEntity : IEntity, Parcelable {
    var tagId: Int = 0 //标签Id
    var type: String? = null//类型
    var names: MultiLanguageString? = null//标签名称，支持多语言
    var intoNotice: MultiLanguageString? = null//加入公告消息
    var isChecked: Boolean = false//是否被标记

    /**
     * A missing tagId reads as 0 and fails this check.
     */
    override fun assertSelfNonNull(): Boolean = tagId > 0

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.apply {
            tagId = optInt("tagId")
            type = optString("type")
            names = MultiLanguageString(optJSONObject("names"))
            intoNotice = MultiLanguageString(optJSONObject("intoNotice"))
        }
    }

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }


    /**
     * Delegating with null keeps the defaults until the parcel values are read, in the same order
     * that writeToParcel writes them; changing one order without the other misreads every later
     * field.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        tagId = parcel.readInt()
        type = parcel.readString()
        names = parcel.readParcelableCompat(MultiLanguageString::class.java.classLoader,MultiLanguageString::class.java)
        intoNotice = parcel.readParcelableCompat(MultiLanguageString::class.java.classLoader,MultiLanguageString::class.java)
        isChecked = parcel.readByte() != 0.toByte()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tagId)
        parcel.writeString(type)
        parcel.writeParcelable(names, flags)
        parcel.writeParcelable(intoNotice, flags)
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<RoomLabelListEntity> {
        override fun createFromParcel(parcel: Parcel): RoomLabelListEntity {
            return RoomLabelListEntity(parcel)
        }

        override fun newArray(size: Int): Array<RoomLabelListEntity?> {
            return arrayOfNulls(size)
        }
    }

}
