/*
 * Holds the gift panel's shared send count and sends gifts, with the coin balance kept in
 * BaseUserConfig rather than here. getGiftsData passes straight to one MoodGiftsPanelManager
 * instance. sendGift checks the balance against price times sendCount, posts a one-item gifts
 * list, and writes the returned gold back through userCoin before calling onSuccess. sendCount
 * lives in this object, so whichever caller set it last decides the count of the next send.
 */
package com.pelnoren.chunk.controller.dialog

import android.content.Context

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.model.gift.MoodGiftSendResponse
import com.pelnoren.chunk.model.gift.MoodGiftsPanelManager
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

object MoodGiftPanelMode {

    interface GiftNum {
        companion object {
            const val ONE = 1L
            const val TEN = 10L
            const val SIXTY_SIX = 66L
            const val NINETY_NINE = 99L
        }
    }

    /**
     * The setter gets a different JVM name because setSendCount(Long) below would otherwise clash
     * with the generated property setter of the same signature.
     */
    @set:JvmName("setSendCountProperty")
    var sendCount: Long = GiftNum.ONE

    fun setSendCount(count: Long) { sendCount = count }
    /**
     * With a custom getter and setter and no field reference, the property has no backing field,
     * so every read and write goes to BaseUserConfig.
     */
    var userCoin: Long
        get() {
            return BaseUserConfig.ins().getGoldCoinNum()
        }

        set(value) {
            BaseUserConfig.ins().setGoldCoinNum(value)
        }

    private val moodGiftsPanelManager = MoodGiftsPanelManager()

    interface SendGiftCallback {
        fun onSuccess(sendCount: Long, gift: ImagePresentEntity, response: MoodGiftSendResponse)
        fun onFailed(errno: Int, errMsg: String? = null)
        fun onLoading()
    }

    fun getGiftsData(context: Context?, callback: MoodGiftsPanelManager.GiftsCallback, userCache: Boolean = true) {
        moodGiftsPanelManager.provideGifts(context, userCache, callback)
    }

    fun sendGift(context: Context?, gift: ImagePresentEntity?, feedId: String?, callback: SendGiftCallback) {
        // Any null argument ends the call before the callback is touched, so the caller gets
        // neither onLoading nor onFailed.
        if (context == null || feedId == null || gift == null) {
            return
        }

        // Example: a price of 5 with sendCount 10 needs 50 coins, so a balance of 40 fails here
        // and no request is sent.
        if (userCoin < gift.price * sendCount) {
            callback.onFailed(450003)
            return
        }
        callback.onLoading()

        val giftsArray = JSONArray()
        val sentCount = sendCount

        // If either builder call yields null, the array stays empty and the request still goes out
        // with an empty gifts list.
        JsonUtils.buildJsonObject("giftId", gift.giftId)?.let {
            JsonUtils.buildJsonObject(it, "number", sendCount)
        }?.let {
            giftsArray.put(it)
        }

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<MoodGiftSendResponse>() {

            override fun onParseData(jo: JSONObject?): MoodGiftSendResponse? {
                jo ?: return null
                return MoodGiftSendResponse(jo)
            }

            override fun onRequestSuccess(t: MoodGiftSendResponse) {
                // The server's gold value replaces the local balance; the cost is not subtracted
                // locally.
                userCoin = t.gold
                // Reports the count captured when the request was made, so a later change to
                // sendCount does not affect it.
                callback.onSuccess(sentCount, gift, t)
            }

            override fun onRequestFailed(errno: Int, msg: String?) {
                callback.onFailed(errno, msg)
            }
        }).interfaceName("/v2/api/feed/multi/gifts")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("feedId", feedId)
                .param("gifts", giftsArray.toString())
                .buildOwn()
                .enqueue()
    }

}
