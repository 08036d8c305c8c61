/*
 * Carries the result of sending a gift, filled from a server JSON object and passed between
 * components as a Parcelable.
 */
package com.pelnoren.chunk.model.gift

import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class MoodGiftSendResponse(var gold: Long = 0, //赠送后玩币剩余数量
                                var myPrice: Long = 0, //我对房间的总送礼贡献值
                                var giftPrice: Long = 0, //单个礼物总值，单价乘以数量
                                var integral: Int = 0    //积分
):Parcelable, IEntity {

    /**
     * A null object leaves every field at its default of 0.
     */
    constructor(jsonObject: JSONObject?):this(){
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * optLong and optInt without a default give 0 for a missing or non-numeric key.
     */
    override fun initSelf(jsonObject: JSONObject?) {
            jsonObject?.let {
                gold = it.optLong("gold")
                myPrice = it.optLong("myPrice")
                giftPrice = it.optLong("giftPrice")
                integral = it.optInt("integral")
            }
    }

    /**
     * Always true, so any instance passes the IEntity check.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }
}
