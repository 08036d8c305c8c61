/*
 * Holds a topic position and a list of topic entries, built from JSON through initSelf or from a
 * Parcel through CREATOR. Unlike the banner entity, it keeps the JSON order of the list.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class MoodHomeTopicsEntity : IEntity, Parcelable {
    /**
     * 位置
     */
    var position: Int = 0

    /**
     * 列表
     */
    var list: ArrayList<MoodHomeTopicsListEntity>? = null

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(position: Int, list: ArrayList<MoodHomeTopicsListEntity>?) : this(null) {
        this.position = position
        this.list = list
    }

    /**
     * A null object leaves position 0 and list null. Otherwise a missing "position" becomes 0,
     * list is always replaced with a new list, and non-object entries are skipped.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            position = optInt("position")
            list = ArrayList()
            // This local shadows the property, which is why the add below uses the qualified
            // property.
            val list = jsonObject.optJSONArray("list")
            list?.run {
                for (i in 0 until this.length()) {
                    this.optJSONObject(i)?.let {
                        (this@MoodHomeTopicsEntity.list as ArrayList<MoodHomeTopicsListEntity>).add(MoodHomeTopicsListEntity(it))
                    }
                }
            }
        }
    }

    /**
     * Any non-null JSON object makes this true, even one with no topics.
     */
    override fun assertSelfNonNull(): Boolean {
        return list != null
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes position then list; createFromParcel reads them in that order, with a non-null
        // cast on position.
        parcel.writeValue(position)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoodHomeTopicsEntity> {
        override fun createFromParcel(parcel: Parcel): MoodHomeTopicsEntity {
            return MoodHomeTopicsEntity(
                    parcel.readValue(Int::class.java.classLoader) as Int,
                    parcel.createTypedArrayList(MoodHomeTopicsListEntity.CREATOR))
        }

        override fun newArray(size: Int): Array<MoodHomeTopicsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
