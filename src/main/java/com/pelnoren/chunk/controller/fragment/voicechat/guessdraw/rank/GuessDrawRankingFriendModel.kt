/*
 * Fetches the guess-draw friend ranking with a GET request and hands the parsed result to the
 * callback registered through setCallback. onParseData turns the response JSON into a
 * GuessRankingEntity, and a null body yields null. Success and failure are both delivered through
 * safe calls, so a result that arrives with no callback set is dropped. On failure, the requested
 * period is also passed back.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.rank

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GuessDrawRankingFriendModel : GuessDrawRankingFriendContract.IModel {
    private var callback: GuessDrawRankingFriendContract.IModel.IModelCallback? = null

    override fun requestFriendRanking(mContext: Context, period: Int, showLoading: Boolean) {
        OwnRequest.OwnRequestBuilder(
            mContext,
            object : OwnRequest.OwnRequestCallback<GuessRankingEntity>() {
                override fun onRequestSuccess(info: GuessRankingEntity) {
                    callback?.onGuessRankingSuccess(info)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.let {
                        it.onGuessRankingFailure(errMsg, errno, period)
                    }
                }

                override fun onParseData(jsonObject: JSONObject?): GuessRankingEntity? {
                    return jsonObject?.let {
                        GuessRankingEntity(it)
                    }
                }
            }
        ).run {
            interfaceName("/v3/api/drawguess/friend/rank")
                .httpMethodEnum(HttpMethodEnum.GET)
                .filterErrorCode(443182)
                .param("rankType", "score")
                .httpRequestLoadingEnum(if (showLoading) HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // Only a positive period is sent; 0 or a negative value leaves the parameter out, so
            // period 0 requests the ranking without a period parameter.
            if (period > 0) {
                param("period", period.toString())
            }
            buildOwn().enqueue()
        }
    }

    /**
     * Replaces any earlier callback, so only the latest one receives results.
     */
    override fun setCallback(callback: GuessDrawRankingFriendContract.IModel.IModelCallback) {
        this.callback = callback
    }
}
