/*
 * Fetches and removes the user's collected mood feeds through the app's own request builder,
 * handing results to the two listeners stored by setCallBack. requestData sends a GET with an
 * offset, parses the collected count and the feeds array into a pair and reports it to the
 * collection callback; moodDelCollect sends a DELETE to the same endpoint with the feed ids and
 * reports the remaining count to the cancel listener. Both fields start null, so replies arriving
 * before setCallBack are dropped.
 */
package com.pelnoren.chunk.controller.activity.users.moodcollection

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

class UserMoodCollectionModel(private val context: Context) : UserMoodCollectionContract.IModel {

    private var mCallback : UserMoodCollectionContract.IModel.UserWorksCollectionCallBack? = null
    private var mMoodListener: UserMoodCollectionContract.IModel.IMoodCancelCollectListener? = null

    override fun setCallBack(callBack: UserMoodCollectionContract.IModel.UserWorksCollectionCallBack,
                             moodListener: UserMoodCollectionContract.IModel.IMoodCancelCollectListener) {
        mCallback = callBack
        mMoodListener = moodListener
    }

    override fun requestData(offset: Int) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<Int, ArrayList<UserMoodCollectEntity>>>(){
            override fun onParseData(jsonObject: JSONObject?): Pair<Int, ArrayList<UserMoodCollectEntity>>? {
                if (jsonObject == null) return null
                // optInt gives 0 when collectedNum is absent or not a number, so a missing count
                // never fails the parse.
                val count = jsonObject.optInt("collectedNum")
                val collectionArray = jsonObject.optJSONArray("feeds")

                // A missing feeds array counts as zero entries, so the result is the count with an
                // empty list, not null, which the presenter treats as an empty page.
                val num = collectionArray?.length() ?: 0
                val collectList = ArrayList<UserMoodCollectEntity>(num)

                if (collectionArray != null && num > 0) {
                    (0 until num).forEach {
                        collectList.add(UserMoodCollectEntity(collectionArray.optJSONObject(it)))
                    }
                }
                // For example collectedNum 12 with three feeds yields the pair (12, three
                // entities).
                return count to collectList
            }

            override fun onRequestSuccess(pair: Pair<Int, ArrayList<UserMoodCollectEntity>>) {
                mCallback?.onMoodCollectSuccess(pair.first, pair.second )
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // A failure without a message still reaches the callback, with an empty message.
                mCallback?.onMoodCollectFiled(errno, errMsg ?: "")
            }
        })
                .interfaceName("/v2/api/feed/collect")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", offset.toString())
                .buildOwn().enqueue()
    }

    override fun moodDelCollect(ids: Array<out String?>) {
        val idArray = JSONArray()
        // All ids go out as one JSON array string under feedIds, for example ["a","b"].
        ids.forEach { idArray.put(it) }

        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onParseData(jsonObject: JSONObject?): Int? {
                // Null input gives null; otherwise the server's remaining collected count, 0 if
                // absent.
                return jsonObject?.optInt("collectedNum")
            }

            override fun onRequestSuccess(collectedNum: Int) {
                mMoodListener?.onCancelMoodCollectSuccess(collectedNum)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Unlike the fetch path, a failure with a null message is not passed to the
                // listener at all.
                errMsg?.let { mMoodListener?.onCancelMoodCollectFiled(errno, it) }
            }
        }).interfaceName("/v2/api/feed/collect")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("source", "page")
                .param("feedIds", idArray.toString())
        builder.isShowToast(true)
        builder.buildOwn().enqueue()
    }
}
