/*
 * Loads one weekly guess-word ranking over HTTP and passes the result to the registered callback.
 * request turns the ranking type into an endpoint path and builds a GET request through
 * OwnRequest, adding a period parameter when one is given. The JSON response is parsed into a
 * GuessRankingEntity, and success or failure goes to the callback set through setCallback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking.GuessWordRankingContract.IModel.GuessRankingCallback
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 *  猜词游戏-排行榜Model
 */
class GuessWordRankingModel : GuessWordRankingContract.IModel {

    /**
     * While this is null, results are parsed and then dropped without notice.
     */
    private var mCallback: GuessRankingCallback? = null

    override fun request(mContext : Context, type : Int, period: Int, showLoading: Boolean) {
        // Only the endpoint path changes with type; for example type 2 loads the smart ranking,
        // and an unknown type such as 4 or -1 falls back to the mvp ranking.
        val interfaceName = when(type) {
            0 -> "/v3/api/guess/rank/week/mvp"   //只有接口选取的不一样
            1 -> "/v3/api/guess/rank/week/act"
            2 -> "/v3/api/guess/rank/week/smart"
            3 -> "/v3/api/guess/rank/week/tacit"
            else -> "/v3/api/guess/rank/week/mvp"
        }
        val builder = OwnRequest.OwnRequestBuilder(mContext, object : OwnRequest.OwnRequestCallback<GuessRankingEntity>() {
            override fun onRequestSuccess(info: GuessRankingEntity) {
                mCallback?.onGuessRankingSuccess(info)
            }

            override fun onRequestFailed(errno: Int, errMsg: String) {
                mCallback?.onGuessRankingFailure(errno, errMsg)
            }

            // Runs before onRequestSuccess and builds the entity straight from the response JSON.
            override fun onParseData(jsonObject: JSONObject): GuessRankingEntity {
                return GuessRankingEntity(jsonObject)
            }

        }).interfaceName(interfaceName)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // A period of 0 or less leaves out the parameter, so the request is sent without it.
        if(period > 0)
            builder.param("period", period.toString())
        builder.buildOwn().enqueue()
    }

    override fun setCallback(mCallback: GuessRankingCallback) {
        this.mCallback = mCallback
    }

}
