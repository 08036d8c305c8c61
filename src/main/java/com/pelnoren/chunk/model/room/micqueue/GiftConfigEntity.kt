/*
 * Carries gift and mic-queue settings read from JSON and passes them between Android components as
 * a Parcelable. Either constructor sets all five fields: the JSON one through initSelf, the Parcel
 * one in the order writeToParcel writes them. assertSelfNonNull reports whether the timing and
 * queue values are usable.
 */
package com.pelnoren.chunk.model.room.micqueue

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class GiftConfigEntity :IEntity,Parcelable{
    var ordinary = 6000L ///普通赠送，1礼物星多少毫秒，默认为6000毫秒
        private set

    var special = 4000L ///单个礼物星几秒，默认为4000毫秒
        private set

    var queueNum = 20 ///麦序队列最大数，改数值不能超过同时排麦人数
        private set

    var specialPrice = 5000 ///特惠礼物星值，默认为5000星，
        private set

    var specialNum = 1 ///特惠礼物的赠送个数，默认为1个
        private set

    /**
     * 构造器
     * @param json
     */
    constructor(json: JSONObject?) {
        initSelf(json)
    }

    /**
     * Reads must follow writeToParcel's order exactly, two longs then three ints; reordering
     * either side shifts every later field.
     */
    constructor(parcel: Parcel) {
        this.ordinary = parcel.readLong()
        this.special = parcel.readLong()
        this.queueNum = parcel.readInt()
        this.specialPrice = parcel.readInt()
        this.specialNum = parcel.readInt()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Missing keys fall back to 0, except specialNum which falls back to 1, so
            // initializers such as 6000 do not survive JSON parsing.
            this.ordinary = jsonObject.optLong("ordinary", 0)
            this.special = jsonObject.optLong("special", 0)
            this.queueNum = jsonObject.optInt("queueNum", 0)
            this.specialPrice = jsonObject.optInt("specialPrice", 0)
            this.specialNum = jsonObject.optInt("specialNum", 1)
        } else {
            // A null object zeroes every field, so assertSelfNonNull then returns false.
            this.ordinary = 0
            this.special = 0
            this.queueNum = 0
            this.specialPrice = 0
            this.specialNum = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // specialPrice and specialNum are not checked; for example ordinary 6000, special 4000 and
        // queueNum 0 still fails.
        return this.ordinary > 0L && this.special > 0L && this.queueNum > 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(ordinary)
        parcel.writeLong(special)
        parcel.writeInt(queueNum)
        parcel.writeInt(specialPrice)
        parcel.writeInt(specialNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GiftConfigEntity> {
        override fun createFromParcel(parcel: Parcel): GiftConfigEntity {
            return GiftConfigEntity(parcel)
        }

        override fun newArray(size: Int): Array<GiftConfigEntity?> {
            return arrayOfNulls(size)
        }
    }


}
