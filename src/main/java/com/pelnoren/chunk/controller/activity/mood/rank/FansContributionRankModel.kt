/*
 * Fetches one page of the contribution ranking for a feed with a GET request and no loading
 * indicator. It parses the JSON into a MoodContributionEntity and reports success or failure to
 * the registered callback. The callback receives the same offset the request was made with.
 */
package com.pelnoren.chunk.controller.activity.mood.rank

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.mood.contribution.MoodContributionEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class FansContributionRankModel : FansContributionRankContract.IRankModel {
    /**
     * Replaced on every setCallback call. While it is null, results are dropped without notice.
     */
    private var mCallBack: FansContributionRankContract.IRankModel.IRankCallBack? = null
    override fun setCallback(callback: FansContributionRankContract.IRankModel.IRankCallBack?) {
        mCallBack = callback
    }

    override fun requestRankData(context: Context?, feedId: String?, offset: String?) {
        // With no context, nothing is sent and no callback ever fires.
        if (context == null) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<MoodContributionEntity>() {
            override fun onRequestSuccess(result: MoodContributionEntity) {
                // This offset is the request's own offset, captured by the closure. The server's
                // next offset stays inside result.
                mCallBack?.onRequestRankDataSuccess(result, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestRankDataFail(errno, errMsg, offset)
            }

            override fun onParseData(jsonObject: JSONObject?): MoodContributionEntity? {
                // A null body yields a null entity instead of a parsed one.
                if (jsonObject == null) return null
                return MoodContributionEntity(jsonObject)
            }
        }).interfaceName("/v2/api/feed/rank/contribution")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("feedId", feedId)
            .apply {
                // A null or empty offset is left out, so the request asks for the first page.
                if (!TextUtils.isEmpty(offset)) {
                    param("offset", offset)
                }
            }
            .buildOwn().enqueue()
    }

}
