/*
 * Holds a free product option as a day count and a quantity, read from JSON or from a Parcel, plus
 * an isSelected flag.
 */
package com.pelnoren.chunk.model.user.shop

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

//免费商品实体
data class VipFreeProductEntity(
        var day: Int = 0,
        var num: Int = 0,
) : IEntity, Parcelable {
    /**
     * This is declared in the body, so it is left out of the data class equals, hashCode and copy,
     * and writeToParcel skips it; a parceled copy comes back false.
     */
    var isSelected: Boolean = false

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            this@VipFreeProductEntity.day = optInt("day")
            this@VipFreeProductEntity.num = optInt("num")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Both values must be positive, so a missing key, read as 0, fails the check; for example,
        // day 7 with num 0 gives false.
        return day > 0 && num > 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(day)
        parcel.writeInt(num)
    }

    companion object CREATOR : Parcelable.Creator<VipFreeProductEntity> {
        override fun createFromParcel(parcel: Parcel): VipFreeProductEntity {
            // Arguments are read left to right, matching the day-then-num write order.
            return VipFreeProductEntity(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<VipFreeProductEntity?> {
            return arrayOfNulls(size)
        }
    }
}
