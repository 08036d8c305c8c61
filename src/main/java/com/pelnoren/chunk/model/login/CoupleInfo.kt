/*
 * Holds a couple's nickname, duration and count, filled from JSON or a Parcel. Being a data class,
 * it gets equals, copy and toString over these three fields.
 */
package com.pelnoren.chunk.model.login

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

data class CoupleInfo(var nickname: String? = null,
                      var duration: Int = 0,
                      var coupleNum: Int = 0) : IEntity, Parcelable {

    /**
     * Starts from the defaults: a null nickname, 0 and 0.
     */
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    /**
     * Null JSON leaves the current values unchanged; missing keys give an empty nickname and zero
     * numbers.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            //        nickname             情侣昵称
            nickname = jsonObject.optString("nickname")
            //        duration             同意绑定的时间
            duration = jsonObject.optInt("duration")
            //        coupleNum            数字以千的单位显示情侣数
            coupleNum = jsonObject.optInt("coupleNum")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }


//    "nickname": "<string>",
//        "duration": "<int>",
//        "coupleNum": "<int>"


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written as string, int, int, the same order in which createFromParcel reads them back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.nickname);
        out.writeInt(this.duration)
        out.writeInt(this.coupleNum)
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object CREATOR :  Parcelable.Creator<CoupleInfo> {
        override fun createFromParcel(parcel: Parcel): CoupleInfo {
            return CoupleInfo(
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<CoupleInfo?> {
            return arrayOfNulls(size)
        }
    }



}
