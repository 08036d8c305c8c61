/*
 * Fetches one page of a user's chorus moods with an HTTP GET that shows no loading indicator. It
 * hands the parsed list, or the error, to the single listener set through setCallback. The
 * listener must be set before a request is made, because results that arrive while it is null are
 * dropped. The requested offset is captured in both callbacks and echoed back unchanged.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.invite

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class UserHomeChorusInviteModel: UserHomeChorusInviteContract.IModel {

    private var mCallback: UserHomeChorusInviteContract.IModel.IRequestMoodListListener? = null
    /**
     * 设置回调接口
     * @param callback IRequestMoodListListener
     */
    override fun setCallback(callback: UserHomeChorusInviteContract.IModel.IRequestMoodListListener) {
        mCallback = callback
    }

    /**
     * 翻唱列表请求
     * @param context Context
     * @param offset Long
     * @param userId String
     */
    override fun requestChorusList(context: Context, offset: Long, userId: String) {
        // The offset goes to the server as the offsetTime parameter in string form, together with
        // the user id and a fixed profile scene.
        OwnRequest.OwnRequestBuilder(context, object :OwnRequest.OwnRequestCallback<MutableList<BaseMoodInfo>>(){
            override fun onRequestSuccess(t: MutableList<BaseMoodInfo>) {
                mCallback?.onChorusListSuccess(t, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onChorusListFailed(errno, errMsg, offset)
            }

            // A null response yields null, and a response without a "feeds" array yields an empty
            // list. Otherwise each array element becomes one BaseMoodInfo in order, so three feeds
            // give a list of three.
            override fun onParseData(jsonObject: JSONObject?): MutableList<BaseMoodInfo>? {
                return jsonObject?.let {
                    val list = jsonObject.optJSONArray("feeds")
                    list?.let {
                        val result = ArrayList<BaseMoodInfo>(list.length())
                        for (index in 0 until list.length()) {
                            result.add(BaseMoodInfo(list.optJSONObject(index)))
                        }
                        return result
                    } ?: let {
                        return ArrayList(0)
                    }
                }
            }

        }).interfaceName("/v2/api/user/chorus").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("userId", userId).param("scene", "profile").param("offsetTime", offset.toString()).buildOwn().enqueue()

    }
}
