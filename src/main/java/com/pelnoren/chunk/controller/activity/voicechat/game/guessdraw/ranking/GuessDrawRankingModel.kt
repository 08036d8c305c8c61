/*
 * Loads a draw-and-guess ranking with a GET request and forwards either the parsed entity or the
 * error to the callback stored by setCallback. request picks the endpoint from the ranking type,
 * adds a period parameter when one is given, and enqueues the call. Each response body is turned
 * into a GuessRankingEntity in onParseData. If request is called before setCallback, the call
 * still runs but its outcome is dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

/**
 * 你画我猜排行榜Model
 */
class GuessDrawRankingModel: GuessDrawRankingContract.IModel {
    /**
     * Stays null until setCallback runs, and each later setCallback call replaces it.
     */
    private var mCallback: GuessDrawRankingContract.IModel.GuessRankingCallback? = null

    override fun setCallback(mCallback: GuessDrawRankingContract.IModel.GuessRankingCallback) {
        this.mCallback = mCallback
    }

    override fun request(mContext: Context, type: Int, period : Int, showLoading :Boolean) {
        // Type 1 selects the champion ranking and 2 the tacit ranking. 0 and any other value fall
        // back to the score ranking, so type 5 requests the score endpoint.
        val interfaceName: String = when (type) {
            1 -> {
                "/v3/api/drawguess/rank/champion"
            }
            0 -> {
                "/v3/api/drawguess/rank/score"
            }
            2 -> {
                "/v3/api/drawguess/rank/tacit"
            }
            else -> {
                "/v3/api/drawguess/rank/score"
            }
        }
        val builder = OwnRequest
                .OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<GuessRankingEntity>() {
                            override fun onRequestSuccess(info: GuessRankingEntity) {
                                mCallback?.onGuessRankingSuccess(info)
                            }

                            override fun onRequestFailed(errno: Int, errMsg: String) {
                                mCallback?.onGuessRankingFailure(errno, errMsg)
                            }

                            override fun onParseData(jsonObject: JSONObject): GuessRankingEntity {
                                return GuessRankingEntity(jsonObject)
                            }
                        })
                .interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // Only a positive period is sent. With 0 or a negative value, the request carries no
        // period parameter.
        if (period > 0) {
            builder.param("period",period.toString())
        }
        builder.buildOwn().enqueue()
    }

}
