/*
 * Wraps a list of topics parsed from a JSON array and sends it through Parcels in its own layout.
 * writeToParcel writes a presence flag, then a size and each topic as a parcelable, and the nested
 * Creator reads the same sequence back, so a null list and an empty list stay distinct. The
 * companion exposes that Creator as the static CREATOR field that Android looks up.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class MoodTopicGatherEntity(
    var topics: List<MoodHomeTopicsListEntity>? = null) : IEntity, Parcelable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // A non-null object always yields a list, which is empty when topics is absent; array
            // elements that are not objects are skipped.
            topics = ArrayList<MoodHomeTopicsListEntity>()
            val topicsJsonArray = jsonObject.optJSONArray("topics")
            if (topicsJsonArray != null) {
                for (i in 0 until topicsJsonArray.length()) {
                    val itemJson = topicsJsonArray.optJSONObject(i)
                    if (itemJson != null) {
                        (topics as ArrayList<MoodHomeTopicsListEntity>).add(MoodHomeTopicsListEntity(itemJson))
                    }
                }
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (topics == null) {
            // Example: null topics writes only 0, while two topics write 1, 2 and then the two
            // parcelables.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(topics!!.size)
            for (t in topics!!) {
                out.writeParcelable(t, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<MoodTopicGatherEntity> {
        override fun createFromParcel(parcel: Parcel): MoodTopicGatherEntity {
            val list: ArrayList<MoodHomeTopicsListEntity?>?
            if (parcel.readInt() == 0) {
                list = null
            } else {
                val size = parcel.readInt()
                list = ArrayList(size)
                for (i in 0 until size) {
                    // The class name written by writeParcelable lets readParcelable find the topic
                    // class's CREATOR, so the class loader passed here must be able to load that
                    // class.
                    list.add(parcel.readParcelable(MoodTopicGatherEntity::class.java.classLoader))
                }
            }
            @Suppress("UNCHECKED_CAST")
            return MoodTopicGatherEntity(list as List<MoodHomeTopicsListEntity>?)
        }

        override fun newArray(size: Int): Array<MoodTopicGatherEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MoodTopicGatherEntity> = Creator()
    }

}
