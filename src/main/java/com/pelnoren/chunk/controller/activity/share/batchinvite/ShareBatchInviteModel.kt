/*
 * Loads the user's follow list from "/api/user/follows/v2" one page at a time for the batch-invite
 * screen. It can narrow the list by a search term and parses the JSON "list" array into
 * FriendsInfo objects. Each request sends the caller's count as the offset. Results go to the one
 * callback set by setCallback, along with that same count, so the receiver can tell a first page
 * (0) from a later one. A response that arrives before setCallback is dropped without notice.
 */
package com.pelnoren.chunk.controller.activity.share.batchinvite

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

class ShareBatchInviteModel : ShareBatchInviteContract.IModel {

    /**
     * This is the only receiver of results. While it is null, the safe calls drop both successes
     * and failures.
     */
    private var mCallback: ShareBatchInviteContract.IModel.ShareLocalInviteCallback? = null

    override fun requestBatchFriend(context: Context, count: Int) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo?>>() {
            public override fun onRequestSuccess(info: ArrayList<FriendsInfo?>) {
                // The count is passed back unchanged and is not derived from the response, so the
                // receiver sees the offset it asked for.
                mCallback?.onInviteBatchFriendSuccess(info, count)
            }

            public override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onInviteBatchFriendFailure(errno, errMsg)
            }

            // This returns null only when there is no response object. A missing or empty "list"
            // gives an empty list instead. Entries that are not JSON objects are skipped, so the
            // result can be shorter than the array.
            protected override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendsInfo?>? {
                if (jsonObject == null) {
                    return null
                }
                val jsonArray: JSONArray? = jsonObject.optJSONArray("list")
                val friendsInfos: ArrayList<FriendsInfo?> = ArrayList<FriendsInfo?>()
                if (jsonArray != null && jsonArray.length() > 0) {
                    val length: Int = jsonArray.length()
                    for (i in 0..<length) {
                        val j: JSONObject? = jsonArray.optJSONObject(i)
                        if (j != null) {
                            friendsInfos.add(FriendsInfo(j))
                        }
                    }
                }
                return friendsInfos
            }
        }).interfaceName("/api/user/follows/v2") /*关注列表*/.httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", count.toString()) //偏移量
                .isShowToast(true).buildOwn().enqueue()
    }

    /**
     * Sends the same request and uses the same parsing as requestBatchFriend. A "search" parameter
     * is added only when searchName is neither null nor empty, so a blank term fetches the
     * unfiltered follow list at the given offset.
     */
    override fun requestBatchInviteSearch(context: Context, count: Int, searchName: String?) {
        val builder: OwnRequest.OwnRequestBuilder<ArrayList<FriendsInfo?>> = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo?>>() {
            public override fun onRequestSuccess(info: ArrayList<FriendsInfo?>) {
                mCallback?.onInviteBatchFriendSuccess(info, count)
            }

            public override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onInviteBatchFriendFailure(errno, errMsg)
            }

            protected override fun onParseData(jsonObject: JSONObject?): ArrayList<FriendsInfo?>? {
                if (jsonObject == null) {
                    return null
                }
                val jsonArray: JSONArray? = jsonObject.optJSONArray("list")
                val friendsInfos: ArrayList<FriendsInfo?> = ArrayList<FriendsInfo?>()
                if (jsonArray != null && jsonArray.length() > 0) {
                    val length: Int = jsonArray.length()
                    for (i in 0..<length) {
                        val j: JSONObject? = jsonArray.optJSONObject(i)
                        if (j != null) {
                            friendsInfos.add(FriendsInfo(j))
                        }
                    }
                }
                return friendsInfos
            }
        }).interfaceName("/api/user/follows/v2") /*关注列表*/.httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", count.toString()) //偏移量
        if (!searchName.isNullOrEmpty()) {
            builder.param("search", searchName)
        }
        builder.isShowToast(true).buildOwn().enqueue()
    }

    override fun setCallback(callback: ShareBatchInviteContract.IModel.ShareLocalInviteCallback) {
        this.mCallback = callback
    }
}
