/*
 * Fetches one guess-song ranking over HTTP and passes the parsed result to a single registered
 * callback. request picks the endpoint from type, parses the JSON body into GuessRankingEntity,
 * and forwards success or failure. setCallback must be called first, or the null-safe calls drop
 * results.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GuessSongRankDetailModel:GuessSongRankDetailContract.IModel {

    private var mCallback : GuessSongRankDetailContract.IModel.GuessRankingCallback ?= null
    override fun request(context: Context,type : Int, period : Int, isShowLoading : Boolean) {

        // Only type 1 selects the correct-answer ranking; every other value, including 0, falls
        // through to the MVP ranking.
        val selectInterfaceName = if(type == 1){
            "/v3/api/songquiz/correct/rank"
        }else{
            "/v3/api/songquiz/mvp/rank"
        }

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<GuessRankingEntity>(){
            override fun onRequestSuccess(info: GuessRankingEntity) {
                mCallback?.onGuessRankingSuccess(info)
            }

            override fun onRequestFailed(errno: Int, msg: String?) {
                mCallback?.onGuessRankingFailure(errno,msg)
            }

            override fun onParseData(jObj: JSONObject): GuessRankingEntity {
                return GuessRankingEntity(jObj);
            }
        }).interfaceName(selectInterfaceName).httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .also {
                // A zero or negative period sends no period parameter, e.g. the presenter's
                // starting value of -1.
                if(period > 0){
                    it.param("period", period.toString())
                }
            }.buildOwn().enqueue()
    }

    override fun setCallback(callback: GuessSongRankDetailContract.IModel.GuessRankingCallback) {
        mCallback = callback
    }

}
