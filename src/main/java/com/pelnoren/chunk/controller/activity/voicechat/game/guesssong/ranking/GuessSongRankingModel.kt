/*
 * Fetches a song-quiz ranking with a GET through OwnRequest, parses the JSON into a
 * GuessRankingEntity, and forwards either the entity or the error code and message to the callback
 * stored by setCallback. Because every delivery is null-checked, a response that arrives before
 * setCallback is dropped without notice.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GuessSongRankingModel : GuessSongRankingContract.IModel {


    /**
     * Stays null until setCallback runs, and only one listener is held at a time.
     */
    private var mCallback: GuessSongRankingContract.IModel.GuessRankingCallback? = null
    /**
     *  type 1: correct rank, otherwise mvp rank
     *  period is only sent when greater than 0
     */
    override fun request(mContext: Context, type: Int, period: Int, showLoading: Boolean) {

        // Type 1 picks the correct-answer ranking, while 0 and any other value, such as 2, fall
        // back to the MVP ranking.
        val interfaceName: String = when (type) {
            0 -> "/v3/api/songquiz/mvp/rank"
            1 -> "/v3/api/songquiz/correct/rank"
            else -> "/v3/api/songquiz/mvp/rank"
        }

        val builder = OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<GuessRankingEntity>() {
            override fun onRequestSuccess(info: GuessRankingEntity) {
                mCallback?.onGuessRankingSuccess(info)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                mCallback?.onGuessRankingFailure(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject): GuessRankingEntity? {
                return GuessRankingEntity(jsonObject)
            }
        })
                .interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // A period of 3 adds period=3 to the query, and 0 or a negative value sends no period
        // parameter at all.
        if (period > 0) {
            builder.param("period", period.toString())
        }

        // The call is asynchronous, so the result reaches mCallback later, not before this method
        // returns.
        builder.buildOwn()
                .enqueue()

    }

    override fun setCallback(callback: GuessSongRankingContract.IModel.GuessRankingCallback) {
        mCallback = callback
    }

}
