/*
 * Fetches one page of gift-burst records with a GET request and hands the parsed list back through
 * the callback given to setCallback. Parsing stores the response's page size and tip text in
 * fields, and the success handler then forwards them together with the request's offset, so the
 * presenter can tell a first page from a later one. Failures are split into a no-permission case
 * and a general failure that carries the offset.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.gift.ChatRoomBombGiftRecordEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * Description：语聊房爆礼物记录
 */
class VoiceChatRoomPopGiftModel: VoiceChatRoomPopGiftContract.IModel {
    private var mCallback: VoiceChatRoomPopGiftContract.IModel.IModelCallback? = null
    private var mTips: String? = null;
    /**
     * Used until a response supplies pageSize, and reset to 10 whenever a response omits it.
     */
    private var mPageSize: Int = 10
    override fun setCallback(callback: VoiceChatRoomPopGiftContract.IModel.IModelCallback?) {
        this.mCallback = callback
    }

    override fun onRequestPopGiftData(context: Context, roomId: Int, lastOffset: Long, isConsumeRecord: Boolean) {
        val own = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<ChatRoomBombGiftRecordEntity>>() {
            // Always returns a list, empty when the body or its records array is missing, so the
            // success handler never receives null.
            override fun onParseData(jsonObject: JSONObject?): ArrayList<ChatRoomBombGiftRecordEntity>? {
                val records: ArrayList<ChatRoomBombGiftRecordEntity> = ArrayList<ChatRoomBombGiftRecordEntity>()
                jsonObject?.let {
                    val jsonArray = it.optJSONArray("records")
                    mPageSize = it.optInt("pageSize", 10)
                    mTips = it.optString("text")
                    jsonArray?.also {
                        for (i in 0 until jsonArray.length()){
                            val room = jsonArray.optJSONObject(i)
                            records.add(ChatRoomBombGiftRecordEntity(room))
                        }
                    }
                }
                return records
            }

            override fun onRequestSuccess(records: ArrayList<ChatRoomBombGiftRecordEntity>) {
                mCallback?.onReceivedPopGiftSuccess(records, mTips, mPageSize, lastOffset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Only this error code goes to the no-permission callback; any other code is
                // reported as a plain failure.
                if(errno == 100007){
                    mCallback?.onReceivedPopGiftNoPermission()
                }else{
                    mCallback?.onReceivedPopGiftFailed(lastOffset)
                }
            }

        })
        // The flag picks one of two endpoints; the chain then sets GET and turns off the request's
        // own loading display.
        own.interfaceName(if(isConsumeRecord) "/v3/api/room/bomb/gift/records" else "/v3/api/room/bomb/gifts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // A roomId of 0 or below sends no roomId parameter at all.
        if(roomId > 0){
            own.param("roomId", roomId.toString())
        }
        // Offset 0 marks the first page and sends no sendTime; a later page sends the offset as
        // text, so 12345 becomes sendTime=12345.
        if(lastOffset != 0L){
            own.param("sendTime", lastOffset.toString())
        }
        own.buildOwn()
            .enqueue()
    }
}
