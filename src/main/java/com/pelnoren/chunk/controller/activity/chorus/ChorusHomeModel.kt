/*
 * Fetches the three chorus lists (hot, recommend, friend) as GET requests with no loading
 * indicator. It parses each response's "choruses" array into BaseMoodInfo items and passes the
 * list or the error to one listener set through setCallback. Each request method builds its own
 * callback object, and every callback returns the offset it was called with, so the listener can
 * tell a first page from a later one. If no listener is set when a response arrives, the result or
 * failure is dropped.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class ChorusHomeModel: ChorusHomeContract.IModel {

    /**
     * Single listener shared by all three requests. Each setCallback call replaces it, and while
     * it is null every response is discarded.
     */
    private var mCallback: ChorusHomeContract.IModel.IRequestChorusListListener? = null

    /**
     * 获取热门列表数据
     * @param offset 分页偏移
     */
    override fun requestChorusHotList(context: Context, offset: Long) {
        // The anonymous callback captures offset and passes it back unchanged on success and on
        // failure. For example, a call with offset 20 reports 20 to the listener either way.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<BaseMoodInfo>>() {
            override fun onRequestSuccess(t: List<BaseMoodInfo>) {
                mCallback?.onChorusListSuccess(t, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onChorusListFailed(errno, errMsg, offset)
            }

            // A null body gives null and a body without a "choruses" array gives an empty list.
            // Otherwise each index yields exactly one BaseMoodInfo, so three array entries give a
            // list of three in server order.
            override fun onParseData(jsonObject: JSONObject?): List<BaseMoodInfo>? {
                jsonObject?: return null
                val array = jsonObject.optJSONArray("choruses") ?: return ArrayList<BaseMoodInfo>(0)
                val moodList = ArrayList<BaseMoodInfo>(array.length()).apply {
                    for (index in 0 until array.length()) {
                        BaseMoodInfo(array.optJSONObject(index)).let(::add)
                    }
                }
                return moodList
            }

        })
            .interfaceName("/v2/api/chorus/hot")
            .param("offset", offset.toString())
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()
    }

    /**
     * Same callback flow and parsing as the hot list, sent to the recommend endpoint.
     */
    override fun requestChorusRecommendList(context: Context, offset: Long) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<BaseMoodInfo>>() {
            override fun onRequestSuccess(t: List<BaseMoodInfo>) {
                mCallback?.onChorusListSuccess(t, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onChorusListFailed(errno, errMsg, offset)
            }

            override fun onParseData(jsonObject: JSONObject?): List<BaseMoodInfo>? {
                jsonObject?: return null
                val array = jsonObject.optJSONArray("choruses") ?: return ArrayList<BaseMoodInfo>(0)
                val moodList = ArrayList<BaseMoodInfo>(array.length()).apply {
                    for (index in 0 until array.length()) {
                        BaseMoodInfo(array.optJSONObject(index)).let(::add)
                    }
                }
                return moodList
            }

        })
            .interfaceName("/v2/api/chorus/recommend")
            .param("offset", offset.toString())
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()

    }

    /**
     * Same parsing as the other lists, but the friend endpoint receives the offset value under the
     * parameter name lastTime instead of offset.
     */
    override fun requestChorusBuddyList(context: Context, offset: Long) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<BaseMoodInfo>>() {
            override fun onRequestSuccess(t: List<BaseMoodInfo>) {
                mCallback?.onChorusListSuccess(t, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onChorusListFailed(errno, errMsg, offset)
            }

            override fun onParseData(jsonObject: JSONObject?): List<BaseMoodInfo>? {
                jsonObject?: return null
                val array = jsonObject.optJSONArray("choruses") ?: return ArrayList<BaseMoodInfo>(0)
                val moodList = ArrayList<BaseMoodInfo>(array.length()).apply {
                    for (index in 0 until array.length()) {
                        BaseMoodInfo(array.optJSONObject(index)).let(::add)
                    }
                }
                return moodList
            }

        })
            .interfaceName("/v2/api/friend/chorus")
            .param("lastTime", offset.toString())
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()
    }


    /**
     * Overwrites any previous listener; passing null stops delivery of any response that arrives
     * afterwards.
     */
    override fun setCallback(callback: ChorusHomeContract.IModel.IRequestChorusListListener?) {
        mCallback = callback
    }
}
