/*
 * Describes one red envelope (id, creation time, status and type), built from JSON or rebuilt from
 * a Parcel. The Parcel constructor first runs the primary one with null, so init leaves every
 * field at 0. It then reads the values in the order writeToParcel writes them. assertSelfNonNull
 * accepts a record only when its id is positive.
 */
package com.pelnoren.chunk.model.user.gift

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class RedEnvelopeInfo(jsonObject: JSONObject?) : Parcelable, IEntity, Cloneable {

    /**
     * 红包Id
     */
    var redPacketId: Long = 0

    /**
     * 红包创建时间
     */
    var createTime: Long = 0
    /**
     * status and type are plain ints copied from JSON. A missing key leaves 0.
     */
    var status = 0
    var type = 0

    init {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    private constructor(source: Parcel) : this(null) {
        redPacketId = source.readLong()
        createTime = source.readLong()
        status = source.readInt()
        type = source.readInt()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // The JSON key is spelled redpacketId. A missing key yields 0, which assertSelfNonNull
            // then rejects.
            redPacketId = jsonObject.optLong("redpacketId")
            createTime = jsonObject.optLong("createTime")
            status = jsonObject.optInt("status")
            type = jsonObject.optInt("type")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return redPacketId > 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(redPacketId)
        dest.writeLong(createTime)
        dest.writeInt(status)
        dest.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RedEnvelopeInfo> = object : Parcelable.Creator<RedEnvelopeInfo> {
            override fun createFromParcel(source: Parcel): RedEnvelopeInfo {
                return RedEnvelopeInfo(source)
            }

            override fun newArray(size: Int): Array<RedEnvelopeInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
