/*
 * Holds one memento's id, name, background colour, letter and slice image, filled either from a
 * JSON object through initSelf or from a Parcel. writeToParcel and the Parcel constructor must
 * handle the five fields in the same order, and Android rebuilds instances through CREATOR.
 */
package com.pelnoren.chunk.model.cp

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

open class BaseMementoInfo : IEntity, Parcelable {
    /**
     * 信物id
     */
    @get:JvmName("getMementoIdProperty")
    var mementoId: String? = null
    /**
     * Exists alongside the property because the property's getter is renamed for the JVM to
     * getMementoIdProperty, so this name stays free for Java callers.
     */
    fun getMementoId(): String? = mementoId
    /**
     * 信物名
     */
    var name: String? = null
    /**
     * 背景色
     */
    var backgroundColor: Int = 0xffffff
    /**
     * 信物首字母
     */
    var letter: String? = null
    /**
     * 信物切片图
     */
    var sliceImage: String? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would shift
     * values into the wrong fields.
     */
    constructor(parcel: Parcel) {
        mementoId = parcel.readString()
        name = parcel.readString()
        backgroundColor = parcel.readInt()
        letter = parcel.readString()
        sliceImage = parcel.readString()
    }

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A null object yields empty strings and the default colour, so assertSelfNonNull then
        // returns false.
        if (null == jsonObject) {
            mementoId = ""
            name = ""
            backgroundColor = 0xffffff
            letter = ""
            sliceImage = ""
        } else {
            mementoId = jsonObject.optString("mementoId")
            name = jsonObject.optString("name")
            backgroundColor = CommonUtils.getStrColorToInColor(jsonObject.optString("background"))
            letter = jsonObject.optString("letter")
            sliceImage = jsonObject.optString("sliceImage")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Only mementoId decides validity, and optString gives an empty string for a missing key,
        // which also fails this check.
        return !TextUtils.isEmpty(mementoId)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mementoId)
        parcel.writeString(name)
        parcel.writeInt(backgroundColor)
        parcel.writeString(letter)
        parcel.writeString(sliceImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseMementoInfo> {
        override fun createFromParcel(parcel: Parcel): BaseMementoInfo {
            return BaseMementoInfo(parcel)
        }

        override fun newArray(size: Int): Array<BaseMementoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
