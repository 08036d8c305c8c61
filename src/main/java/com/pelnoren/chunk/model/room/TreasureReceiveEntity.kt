/*
 * Describes one receiver of a treasure box, with its amount and lucky flag, built from JSON or
 * restored from a Parcel.
 */
package com.pelnoren.chunk.model.room

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 *@description: 领取宝箱的玩家信息
 */
data class TreasureReceiveEntity(
        var user: BaseUserEntity? = null,
        var num: Int = 0,
        var isLucky: Boolean = false) : IEntity, Parcelable {


    override fun clone(): Any {
        return super.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // A null JSON leaves the defaults: no user, num 0, not lucky.
        jsonObject?.let {
            user = BaseUserEntity(it.optJSONObject("user"))
            num = it.optInt("num")
            // The lucky flag arrives as an int; only 1 counts as true.
            isLucky = it.optInt("isLucky") == 1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return user != null
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the argument order in createFromParcel; isLucky travels as 1 or
     * 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(user, flags)
        out.writeInt(num)
        out.writeInt(if (isLucky) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<TreasureReceiveEntity> {
        override fun createFromParcel(parcel: Parcel): TreasureReceiveEntity {
            // Reads user, num and isLucky in the order writeToParcel wrote them.
            return TreasureReceiveEntity(
                    parcel.readParcelable<BaseUserEntity>(TreasureReceiveEntity::class.java.classLoader),
                    parcel.readInt(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TreasureReceiveEntity?> {
            return arrayOfNulls(size)
        }
    }
}
