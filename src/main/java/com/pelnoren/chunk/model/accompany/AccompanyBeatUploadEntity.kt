/*
 * Holds a text and url pair read from JSON, plus page and count totals, and carries all four
 * fields through a Parcel. The JSON constructor fills only text and url. The Parcel constructor
 * first delegates with a null object, so nothing comes from JSON, and then reads the fields back
 * in the order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.accompany

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class AccompanyBeatUploadEntity : Parcelable, IEntity, Cloneable {
    var text: String? = null
    var url: String? = null

    var totalPage: Int = 0
    var totalCount: Int = 0

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * Passing null makes initSelf a no-op. The reads below must stay in the same order as
     * writeToParcel (text, url, totalPage, totalCount), or the values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(null as JSONObject?) {
        text = parcel.readString()
        url = parcel.readString()
        totalPage = parcel.readInt()
        totalCount = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(url)
        parcel.writeInt(totalPage)
        parcel.writeInt(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only text and url come from JSON, so totalPage and totalCount keep 0 unless they are set
     * later or read from a Parcel. A null object leaves every field unchanged.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            text = it.optString("text")
            url = it.optString("url")
        }
    }

    /**
     * No field is checked, so this returns true even when text and url are null.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    companion object CREATOR : Parcelable.Creator<AccompanyBeatUploadEntity> {
        override fun createFromParcel(parcel: Parcel): AccompanyBeatUploadEntity {
            return AccompanyBeatUploadEntity(parcel)
        }

        override fun newArray(size: Int): Array<AccompanyBeatUploadEntity?> {
            return arrayOfNulls(size)
        }
    }
}
