/*
 * Fetches the contribution list for a feed and user with a GET request. It hands the parsed list
 * or the error to whichever callback was last set. Requests run asynchronously through enqueue, so
 * results reach the caller only through that callback.
 */
package com.pelnoren.chunk.controller.activity.mood.rank.detail

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.mood.contribution.MoodContributionDetailEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class FansContributionRankDetailModel :FansContributionRankDetailContract.IRankDetailModel {
    private var mCallBack: FansContributionRankDetailContract.IRankDetailModel.IRankDetailCallBack? = null

    /**
     * Replaces any earlier callback; while none is set, responses are dropped by the null-safe
     * calls below.
     */
    override fun setCallback(callback: FansContributionRankDetailContract.IRankDetailModel.IRankDetailCallBack?) {
        mCallBack = callback
    }

    override fun requestRankDetailData(context: Context?,feedId:String?,userId:String?) {
        // With a null context no request is built and no callback fires, so the view is never told
        // the load ended.
        context?.let {
            val builder = OwnRequest.OwnRequestBuilder(context,object :OwnRequest.OwnRequestCallback<List<MoodContributionDetailEntity>>(){
                // A null body parses to null, and a body without a gifts array gives an empty
                // list. Example: a gifts array holding three objects gives three entities in the
                // same order.
                override fun onParseData(jsonObject: JSONObject?): List<MoodContributionDetailEntity>? {
                    jsonObject?.let { json ->
                        val list = arrayListOf<MoodContributionDetailEntity>()
                        val gifts = json.optJSONArray("gifts")
                        gifts?.let { array ->
                            for (i in 0 until array.length()) {
                               list.add(MoodContributionDetailEntity(array.optJSONObject(i)))
                            }
                        }
                        return list
                    }
                    return null
                }

                override fun onRequestSuccess(result: List<MoodContributionDetailEntity>) {
                    mCallBack?.onRequestRankDetailDataSuccess(result)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallBack?.onRequestRankDetailDataFail(errno,errMsg)
                }
            }).interfaceName("/v2/api/feed/contribution/user")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)

            // Each id is sent only when it is non-null and non-empty, so a missing id simply
            // leaves that query parameter out.
            feedId?.let { id ->
                if (id.isNotEmpty()){
                    builder.param("feedId",id)
                }
            }
            userId?.let { id->
                if (id.isNotEmpty()){
                    builder.param("userId",id)
                }
            }

            builder.buildOwn().enqueue()
        }
    }
}
