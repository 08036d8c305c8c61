/*
 * Sends the two network requests behind a voice chat room's blacklist search: a user search scoped
 * to one room, and a POST that adds users to that room's blacklist. Each outcome is forwarded to
 * the single callback stored by setCallBack. Both request callbacks read mCallback only when a
 * result arrives, and drop the result if it is still null, so the callback must be set before
 * results come back. The search response's "list" array becomes a list of SearchUserEntity
 * objects, keeping only entries that pass assertSelfNonNull.
 */
package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.SearchUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class VoiceChatRoomBlacklistSearchModel : VoiceChatRoomBlacklistSearchContract.IModel {

    /**
     * Set through setCallBack and read only when a request completes, so replacing it also
     * redirects the results of requests already in flight.
     */
    private var mCallback: VoiceChatRoomBlacklistSearchContract.IModel.IModelCallback? = null

    override fun requestSearchUser(context: Context, roomId: String, keyword: String) {
        // A blank keyword such as "   " sends no request and triggers no callback, neither success
        // nor failure.
        if (keyword.isBlank()) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<SearchUserEntity>>() {
            override fun onRequestSuccess(searchUserEntities: List<SearchUserEntity>) {
                // The keyword is passed back with the results, pairing each list with the query
                // that produced it.
                mCallback?.onRequestSearchUserSuccess(keyword, searchUserEntities)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestSearchUserFailed(errno, errMsg)
            }

            // Returns null only when the body is null, and otherwise a list that may be empty. A
            // missing or empty "list" gives an empty list. Items that are not objects, or that
            // fail assertSelfNonNull, are dropped, so three items with one invalid give two
            // entities.
            override fun onParseData(jsonObject: JSONObject?): List<SearchUserEntity>? {
                return jsonObject?.let {
                    return@let ArrayList<SearchUserEntity>().apply {
                        val jsonArray = jsonObject.optJSONArray("list")
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val item = jsonArray.optJSONObject(i)
                                if (item != null) {
                                    val entity = SearchUserEntity(item)
                                    if (entity.assertSelfNonNull()) {
                                        add(entity)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).interfaceName("/api/user/userlist")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("search", keyword)
                .param("behavior", "chatRoomBlacklist")
                .param("roomId", roomId)
                .buildOwn()
                .enqueue()
    }

    /**
     * userIds is sent as-is in the "userIds" parameter and handed back unchanged to
     * addToBlacklistSuccess. Unlike the search, this request uses the default loading mode rather
     * than none.
     */
    override fun addToBlacklist(context: Context, roomId: String, userIds: String) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(t: Any) {
                mCallback?.addToBlacklistSuccess(userIds)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.addToBlacklistFailed(errno, errMsg)
            }
        }).interfaceName("/v3/api/room/blacklist")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("userIds", userIds)
                .buildOwn()
                .enqueue()
    }

    override fun setCallBack(callback: VoiceChatRoomBlacklistSearchContract.IModel.IModelCallback) {
        mCallback = callback
    }
}
