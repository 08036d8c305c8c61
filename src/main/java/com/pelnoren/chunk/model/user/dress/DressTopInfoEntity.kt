/*
 * Holds five popularity and point counters for a user, filled from a JSON object or rebuilt from a
 * Parcel. Both paths go through the primary constructor, whose init block passes the JSON to
 * initSelf. The Parcel constructor passes null there, so the fields keep their defaults until it
 * reads the five longs. Any counter missing from the JSON, or a null object, stays at -1.
 */
package com.pelnoren.chunk.model.user.dress

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class DressTopInfoEntity(jsonObject: JSONObject?) : IEntity, Parcelable, Cloneable {
    /**
     * 唱歌人气
     */
    var sing: Long = -1

    /**
     * 听歌人气
     */
    var listen: Long = -1

    /**
     * 赠送礼物的积分
     */
    var sendGiftIntegral: Long = -1

    /**
     * 签到积分
     */
    var signInIntegral: Long = -1

    /**
     * 收到的礼物魅力值
     */
    var receiveGiftCharm: Long = -1

    init {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    /**
     * Reads the longs in the same order writeToParcel writes them. Reordering either side would
     * put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(null) {
        sing = parcel.readLong()
        listen = parcel.readLong()
        sendGiftIntegral = parcel.readLong()
        signInIntegral = parcel.readLong()
        receiveGiftCharm = parcel.readLong()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            sing = it.optLong("sing", -1)
            listen = it.optLong("listen", -1)
            sendGiftIntegral = it.optLong("sendGiftIntegral", -1)
            signInIntegral = it.optLong("signInIntegral", -1)
            receiveGiftCharm = it.optLong("receiveGiftCharm", -1)
        }
    }

    /**
     * Always reports valid, because every counter has a -1 fallback.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(sing)
        parcel.writeLong(listen)
        parcel.writeLong(sendGiftIntegral)
        parcel.writeLong(signInIntegral)
        parcel.writeLong(receiveGiftCharm)
    }

    companion object CREATOR : Parcelable.Creator<DressTopInfoEntity> {
        override fun createFromParcel(parcel: Parcel): DressTopInfoEntity {
            return DressTopInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<DressTopInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
