/*
 * Fetches the chat gift list and sends a chosen gift to a user through the app's request builder,
 * reporting outcomes to listeners held in mutable fields. Each request is enqueued, and the
 * listener field is read when the callback fires. A listener set or cleared after the call still
 * receives or misses the result. The gift list is parsed from the response's "list" array into
 * SendChatGiftListInfo items.
 */
package com.pelnoren.chunk.model.chat

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestBuilder
import com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestCallback
import com.pelnoren.chunk.app.tools.network.OwnRequest.SimpleCallback
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class SendChatGiftListData(private val context: Context) {
    private var giftListListener: IGiftListListener? = null
    private var sendGiftListener: ISendGiftListener? = null

    /**
     * GET with no loading indicator; the parsed list goes to giftListListener when one is set at
     * callback time.
     */
    fun requestGiftList() {
        OwnRequestBuilder(context, object : OwnRequestCallback<ArrayList<SendChatGiftListInfo?>>() {
            override fun onRequestSuccess(o: ArrayList<SendChatGiftListInfo?>) {
                if (giftListListener != null) {
                    giftListListener!!.onSuccess(o)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (giftListListener != null) {
                    giftListListener!!.onFailed(errno, errMsg)
                }
            }

            // Returns null when the object or its "list" array is missing; an empty array gives an
            // empty list. Otherwise there is one item per element, in order, and a non-object
            // element reaches SendChatGiftListInfo as null.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<SendChatGiftListInfo?>? {
                if (jsonObject != null) {
                    val jsonArray: JSONArray? = jsonObject.optJSONArray("list")
                    if (jsonArray != null) {
                        val giftList: ArrayList<SendChatGiftListInfo?> = ArrayList()
                        var i: Int = 0
                        val len: Int = jsonArray.length()
                        while (i < len) {
                            giftList.add(SendChatGiftListInfo(jsonArray.optJSONObject(i)))
                            i++
                        }
                        return giftList
                    }
                }
                return null
            }
        }).interfaceName("/api/chat/v2/gifts").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue()
    }

    fun setGiftListListener(giftListListener: IGiftListListener?) {
        this.giftListListener = giftListListener
    }

    /**
     * A null gift returns with no request and no callback. Otherwise it posts userId and giftId
     * with the default loading indicator and passes code 130002 to filterErrorCode. On success the
     * listener receives the same info passed in, not response data.
     */
    fun sendGift(userId: String?, info: SendChatGiftListInfo?) {
        if (info == null) {
            return
        }
        OwnRequestBuilder(context, object : SimpleCallback() {
            override fun onRequestSuccess(o: Any) {
                if (sendGiftListener != null) {
                    sendGiftListener!!.onSuccess(info)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (sendGiftListener != null) {
                    sendGiftListener!!.onFailed(errno, errMsg)
                }
            }
        }).interfaceName("/api/chat/user/gifts").httpMethodEnum(HttpMethodEnum.POST).param("userId", userId)
            .param("giftId", info.giftId).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .filterErrorCode(130002).buildOwn().enqueue()
    }

    fun setSendGiftListener(sendGiftListener: ISendGiftListener?) {
        this.sendGiftListener = sendGiftListener
    }

    /**
     * Receives the parsed list on success, or the error number and message on failure.
     */
    interface IGiftListListener {
        fun onSuccess(giftList: ArrayList<SendChatGiftListInfo?>?)
        fun onFailed(errno: Int, errMsg: String?)
    }

    /**
     * Receives the sent gift on success, or the error number and message on failure.
     */
    interface ISendGiftListener {
        fun onSuccess(info: SendChatGiftListInfo?)
        fun onFailed(errno: Int, errMsg: String?)
    }
}
