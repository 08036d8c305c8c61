/*
 * Holds a banner position and a list of advertisement entries. When built from JSON, the list is
 * put in weight order with ties placed randomly. Entities built through the two-argument
 * constructor, including those restored from a Parcel, keep their list order unchanged.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject
import java.util.Collections
import java.util.Random

class MoodHomeBannerEntity : IEntity, Parcelable {
    /**
     * 位置
     */
    var position: Int = 0

    /**
     * 列表
     */
    var list: ArrayList<RoomMoreDialogAdvertisementEntity>? = null

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    constructor(position: Int, list: ArrayList<RoomMoreDialogAdvertisementEntity>?) : this(null) {
        this.position = position
        this.list = list
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            position = optInt("position")
            // The qualifier is needed because the local val list declared next shadows the
            // property inside this block.
            this@MoodHomeBannerEntity.list = ArrayList()
            // A missing array leaves the property as an empty list, and non-object entries are
            // skipped.
            val list = jsonObject.optJSONArray("list")
            list?.run {
                for (i in 0 until this.length()) {
                    this.optJSONObject(i)?.let {
                        (this@MoodHomeBannerEntity.list as ArrayList<RoomMoreDialogAdvertisementEntity>).add(RoomMoreDialogAdvertisementEntity(it))
                    }
                }

                this@MoodHomeBannerEntity.list?.run {
                    // Empty and single-item lists skip reordering.
                    if (this.size > 1) {
                        val random = Random()
                        // higher weight first; equal weights keep the random order of the shuffle
                        val comparator = Comparator<RoomMoreDialogAdvertisementEntity> { lhs, rhs ->
                            when {
                                lhs.weight > rhs.weight -> -1
                                lhs.weight < rhs.weight -> 1
                                else -> 0
                            }
                        }

                        this@MoodHomeBannerEntity.list?.run {
                            // Shuffling before a stable sort randomises ties: weights [5, 1, 5]
                            // always end with the 1 last, while the two 5s come first in either
                            // order.
                            Collections.shuffle(this, random)
                            Collections.sort(this, comparator)
                        }
                    }
                }

            }
        }
    }

    /**
     * True after any initSelf call with a non-null object, even if the list is empty; only null
     * JSON leaves it null.
     */
    override fun assertSelfNonNull(): Boolean {
        return list != null
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // position is written with writeValue and read back with a non-null cast, so field order
        // must match createFromParcel.
        parcel.writeValue(position)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoodHomeBannerEntity> {
        override fun createFromParcel(parcel: Parcel): MoodHomeBannerEntity {
            return MoodHomeBannerEntity(
                    parcel.readValue(Int::class.java.classLoader) as Int,
                    parcel.createTypedArrayList(RoomMoreDialogAdvertisementEntity.CREATOR))
        }

        override fun newArray(size: Int): Array<MoodHomeBannerEntity?> {
            return arrayOfNulls(size)
        }
    }
}
