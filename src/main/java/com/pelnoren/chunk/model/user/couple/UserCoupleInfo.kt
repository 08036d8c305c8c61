/*
 * Holds a couple relationship record and converts it between three forms: a JSONObject read by
 * initSelf, a JSONObject written by toJsonObj, and an Android Parcel written by writeToParcel and
 * read back by CREATOR. The JSON constructor starts from all defaults, then lets initSelf
 * overwrite every field, so a null object leaves the defaults in place. The parcel write and read
 * must use the same field order, because Parcel values carry no names.
 */
package com.pelnoren.chunk.model.user.couple

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONException
import org.json.JSONObject

/**
 * The defaults let the no-argument this() call in the JSON constructor build an empty record. The
 * order of these parameters is also the order in which CREATOR passes the parcel values.
 */
data class UserCoupleInfo(
    var coupleId: Int = 0,// 情侣id
    var duration: Int = 0,// 情侣交往时间
    var pairUser: BaseUserEntity? = null,// 情侣用户
    var leftUserId: Int = 0,// 左边uid
    var rightUserId: Int = 0,// 右边uid
    var coupleNum: Long = 0,// 情侣编号
    var mementoId: String? = null
) : IEntity, Parcelable {
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            coupleId = jsonObject.optInt("coupleId")
            duration = jsonObject.optInt("duration")
            // pairUser is always replaced with a new BaseUserEntity, even when the key is absent
            // and optJSONObject yields null.
            pairUser = BaseUserEntity(jsonObject.optJSONObject("pairUser"))
            leftUserId = jsonObject.optInt("leftUserId")
            rightUserId = jsonObject.optInt("rightUserId")
            coupleNum = jsonObject.optLong("coupleNum")
            // For a missing key, optString gives an empty string rather than null, so a parsed
            // record never has a null mementoId.
            mementoId = jsonObject.optString("mementoId")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // A record counts as present only when coupleId is positive, so the default 0 from a
        // missing key or a null object fails.
        return coupleId > 0
    }

    fun toJsonObj(): JSONObject {
        val json = JSONObject()
        try {
            json.put("coupleId", coupleId)
            json.put("duration", duration)
            // org.json removes the key instead of storing null, so a null pairUser or mementoId is
            // simply absent from the output.
            json.put("pairUser", pairUser?.toJsonObject())
            json.put("leftUserId", leftUserId)
            json.put("rightUserId", rightUserId)
            json.put("coupleNum", coupleNum)
            json.put("mementoId", mementoId)
        } catch (e: JSONException) {
        }
        // A JSONException is swallowed, so the caller gets whatever fields were put before it.
        return json
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(coupleId)
            writeInt(duration)
            writeParcelable(pairUser, flags)
            writeInt(leftUserId)
            writeInt(rightUserId)
            writeLong(coupleNum)
            writeString(mementoId)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserCoupleInfo> = object : Parcelable.Creator<UserCoupleInfo> {
            override fun createFromParcel(parcel: Parcel): UserCoupleInfo {
                // The arguments are read in exactly the order writeToParcel wrote them: int, int,
                // parcelable, int, int, long, string.
                return UserCoupleInfo(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readParcelable(UserCoupleInfo::class.java.classLoader),
                    parcel.readInt(),
                    parcel.readInt(),
                parcel.readLong(),
                parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UserCoupleInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
