/*
 * Holds one topic's fields, read from a JSON object or carried across Android Parcels. Both
 * constructors leave every field null until data arrives: the JSON constructor fills them through
 * initSelf, and the Parcel constructor first runs the JSON one with null and then reads the fields
 * in the exact order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class MoodHomeTopicsListEntity : IEntity, Parcelable {
    var topicId: String? = null
    var title: String? = null
    //参与数量
    var feedsNum: Int? = null
    var intro: String? = null
    var image: String? = null
    var type: Int? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : super() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // optString and optInt give an empty string and 0 for absent keys, so after a non-null
            // object no field here is null.
            topicId = jsonObject.optString("topicId")
            title = jsonObject.optString("title")
            feedsNum = jsonObject.optInt("feedsNum")
            intro = jsonObject.optString("intro")
            image = jsonObject.optString("image")
            type = jsonObject.optInt("type")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // True for any instance parsed from a non-null object, because optString does not return
        // null; false for one built with null.
        return topicId != null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(topicId)
        parcel.writeString(title)
        // writeValue tags the boxed Int so that a null count survives the round trip; readValue in
        // the Parcel constructor depends on this tag.
        parcel.writeValue(feedsNum)
        parcel.writeString(intro)
        parcel.writeString(image)
        parcel.writeValue(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this(null) {
        topicId = parcel.readString()
        title = parcel.readString()
        feedsNum = parcel.readValue(Int::class.java.classLoader) as? Int
        intro = parcel.readString()
        image = parcel.readString()
        type = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    companion object CREATOR : Parcelable.Creator<MoodHomeTopicsListEntity> {
        override fun createFromParcel(parcel: Parcel): MoodHomeTopicsListEntity {
            return MoodHomeTopicsListEntity(parcel)
        }

        override fun newArray(size: Int): Array<MoodHomeTopicsListEntity?> {
            return arrayOfNulls(size)
        }
    }

}
