/*
 * Sends the blacklist requests to one endpoint: GET loads a page and DELETE removes users. Results
 * go to the single callback set by setModeCallBack. Paging works by create time: a non-empty
 * createTime is sent as a cursor, and the callback is told the result is an appended page.
 */
package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistEntity
import com.pelnoren.chunk.model.room.voicechat.blacklist.VoiceChatRoomBlacklistUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class VoiceChatRoomBlacklistModel : VoiceChatRoomBlackListContract.IModel{

    /**
     * Stays null until setModeCallBack is called, and results that arrive before that are dropped.
     */
    private var mCallBack: VoiceChatRoomBlackListContract.IModel.IModelCallback? = null

    override fun requestBlacklist(context: Context, roomId: String, createTime: String) {
        //是否是加载更多数据的标识
        val isAddData = createTime.isNotEmpty()
        val builder1 = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatRoomBlacklistEntity>(){
            // isAddData is captured per request, so replies that arrive out of order are still
            // routed as append or replace correctly.
            override fun onRequestSuccess(data: VoiceChatRoomBlacklistEntity) {
                mCallBack?.onRequestBlacklistSuccess(data, isAddData)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestBlacklistFailed(errno, errMsg, isAddData)
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceChatRoomBlacklistEntity? {
                // A missing JSON body parses to no entity instead of building one from null.
                if (jsonObject == null) return null
                return VoiceChatRoomBlacklistEntity(jsonObject)
            }

        }).interfaceName("/v3/api/room/blacklist")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
        // The first page is requested with roomId alone.
        if (isAddData){
            builder1.param("createTime", createTime)
        }
        builder1.buildOwn().enqueue()
    }

    override fun removeBlacklist(
        context: Context,
        roomId: String,
        users: List<VoiceChatRoomBlacklistUserEntity>
    ) {
        // Ids are joined with commas, so users 12 and 34 give "12,34". A user with no userInfo or
        // userId adds the text "null".
        val ids = users.joinToString(",") {
            it.userInfo?.userId.toString()
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(t: Any) {
               // Reports the same list that was sent for removal, so the view removes exactly
               // those rows.
               mCallBack?.removeBlacklistSuccess(users)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.removeBlacklistFailed(errno, errMsg)
            }

        }).interfaceName("/v3/api/room/blacklist")
            .httpMethodEnum(HttpMethodEnum.DELETE)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("roomId", roomId)
            .param("userIds", ids)
            .buildOwn()
            .enqueue()
    }
    /**
     * Needs to be called before any request whose result should reach the view.
     */
    override fun setModeCallBack(callback: VoiceChatRoomBlackListContract.IModel.IModelCallback) {
        mCallBack = callback
    }
}
