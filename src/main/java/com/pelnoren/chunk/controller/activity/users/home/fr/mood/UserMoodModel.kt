/*
 * Fetches one page of a user's feed entries from the "/v2/api/user/feeds" endpoint. It hands the
 * parsed BaseMoodInfo list, or the error, to the single registered callback. The request is queued
 * and answered later. The callback receives the same firstTimeRequest flag and lastTime cursor the
 * caller passed in, so each result can be matched to its request.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.mood

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.util.ArrayList

class UserMoodModel : UserMoodContract.IModel {

    private var mCallback: UserMoodContract.IModel.IModelCallback? = null

    override fun setCallback(callback: UserMoodContract.IModel.IModelCallback?) {
        mCallback = callback
    }

    /**
     * This overload reports firstTimeRequest as false, and the presenter uses it for paged loads.
     */
    override fun requestUserMoodData(context: Context?, userId: String?, lastTime: Long) {
        requestUserMoodData(context, userId, lastTime, false)
    }

    override fun requestUserMoodData(context: Context?, userId: String?, lastTime: Long, firstTimeRequest: Boolean) {
        // Without a context nothing is sent and neither callback fires.
        if (context == null) return
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<BaseMoodInfo>>() {
            override fun onRequestSuccess(t: List<BaseMoodInfo>) {
                mCallback?.onRequestUserMoodSucceed(firstTimeRequest, lastTime, t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallback?.onRequestUserMoodFailed(firstTimeRequest, lastTime, errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): List<BaseMoodInfo>? {
                if (jsonObject == null) return null
                // A null JSON object yields null, while a response with no "feeds" array yields an
                // empty list.
                val array = jsonObject.optJSONArray("feeds") ?: return ArrayList<BaseMoodInfo>(0)
                val length = array.length()
                val list = ArrayList<BaseMoodInfo>(length)
                for (i in 0 until length) {
                    list.add(BaseMoodInfo(array.optJSONObject(i)))
                }
                return list
            }
        }).interfaceName("/v2/api/user/feeds")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        if (!userId.isNullOrEmpty()) builder.param("userId", userId)
        // A lastTime of zero or less leaves out the cursor parameter; the presenter passes 0 for
        // first-page loads.
        if (lastTime > 0L) builder.param("lastTime", lastTime.toString())
        builder.isShowToast(false).buildOwn().enqueue()
    }
}
