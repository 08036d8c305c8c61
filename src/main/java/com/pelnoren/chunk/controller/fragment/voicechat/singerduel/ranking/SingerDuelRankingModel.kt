/*
 * Sends a GET request for a singer-duel ranking and forwards the outcome to the callback set
 * through setCallback. onRequest picks the endpoint from type and adds period when it is positive.
 * It then enqueues an OwnRequest whose parser builds a SingerDuelRankingEntity from the response
 * JSON. Success and failure are passed on unchanged.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.ranking

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class SingerDuelRankingModel : SingerDuelRankingContract.IModel {

    private var callback: SingerDuelRankingContract.IModel.SingerDuelRankingCallback? = null

    override fun setCallback(callback: SingerDuelRankingContract.IModel.SingerDuelRankingCallback) {
        this.callback = callback
    }

    override fun onRequest(ctx: Context?, type: Int, period: Int) {
        // A null context sends nothing, and the callback is never called.
        ctx?.let {
            // Type 0 selects the win ranking; 1 and any other value select the snippet ranking.
            val interfaceName = if (type == 0) "/v3/api/singerduel/win/rank" else "/v3/api/singerduel/snippet/rank"
            val builder = OwnRequest.OwnRequestBuilder<SingerDuelRankingEntity>(it, object : OwnRequest.OwnRequestCallback<SingerDuelRankingEntity>() {
                override fun onRequestSuccess(t: SingerDuelRankingEntity) {
                    // The safe call means a result is silently discarded when no callback has been
                    // set.
                    callback?.onRankingSuccess(t)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onRankingFailure(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): SingerDuelRankingEntity {
                    return SingerDuelRankingEntity(jsonObject)
                }

            }).interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // A period of 3 sends period=3, while 0 or a negative value leaves the parameter out
            // entirely.
            if (period > 0) {
                builder.param("period", period.toString())
            }
            builder.buildOwn().enqueue()
        }
    }

}
