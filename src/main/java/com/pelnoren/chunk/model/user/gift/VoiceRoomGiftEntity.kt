/*
 * Holds one gift record for a voice room, a sender user entity plus a send time, filled from a
 * JSON object through initSelf or from a Parcel through CREATOR. writeToParcel and
 * createFromParcel must keep the same order, user first and time second.
 */
package com.pelnoren.chunk.model.user.gift

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class VoiceRoomGiftEntity(
    var userEntity: BaseUserEntity? = null,
    var sendTime: Long = 0,
) : IEntity, Parcelable {

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // A user entity is built whenever the JSON is non-null, even when "user" is absent, so
            // assertSelfNonNull then returns true.
            userEntity = BaseUserEntity(jsonObject.optJSONObject("user"))
            sendTime = jsonObject.optLong("sendTime")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return null != userEntity
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(userEntity, flags)
        out.writeLong(sendTime)
    }

    companion object CREATOR : Parcelable.Creator<VoiceRoomGiftEntity> {
        override fun createFromParcel(parcel: Parcel): VoiceRoomGiftEntity {
            // Kotlin evaluates these arguments left to right, which matches the write order.
            return VoiceRoomGiftEntity(
                parcel.readParcelable<BaseUserEntity>(VoiceRoomGiftEntity::class.java.classLoader),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<VoiceRoomGiftEntity?> {
            return arrayOfNulls(size)
        }
    }

}
