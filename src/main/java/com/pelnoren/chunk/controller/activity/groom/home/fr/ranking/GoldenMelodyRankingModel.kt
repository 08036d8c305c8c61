/*
 * Issues GET ranking requests through OwnRequest and picks the endpoint and rankType query value
 * from a numeric index. The JSON in each response is parsed into a GoldenMelodyRankingEntity.
 * Success or failure is reported to the callback passed with that call, not to a stored listener.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity.GoldenMelodyRankingEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GoldenMelodyRankingModel : GoldenMelodyRankingConsole.IModel {
    private var mCallback: GoldenMelodyRankingConsole.IModel.UserCharmCallback? = null

    override fun setCallback(callback: GoldenMelodyRankingConsole.IModel.UserCharmCallback) {
        mCallback = callback
    }

    override fun onRequestRankingPage(
        act: Context?,
        index: Int,
        callback: GoldenMelodyRankingFragmentCallback.CallbackReturnInterface?
    ) {
        // With no context no request is built, and the callback is never invoked.
        act ?: return
        // One builder and one response handler serve every branch below; only the endpoint and
        // parameters differ.
        val httpRequestBean = OwnRequest.OwnRequestBuilder(
            act, object :
                OwnRequest.OwnRequestCallback<GoldenMelodyRankingEntity>() {
                override fun onRequestSuccess(rankParentInfo: GoldenMelodyRankingEntity) {
                    // When the callback is null, the parsed result and any error are dropped.
                    callback?.apply {
                        onReceivedRankingPageSuccess(rankParentInfo)
                    }
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.apply {
                        onReceivedRankingPageFail(errno, errMsg)
                    }
                }

                // A null JSON body parses to a null entity, and no GoldenMelodyRankingEntity is
                // built.
                override fun onParseData(jsonObject: JSONObject?): GoldenMelodyRankingEntity? {
                    return if (jsonObject == null) {
                        null
                    } else {
                        GoldenMelodyRankingEntity(jsonObject)
                    }
                }
            })
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // Example: index 2 sends GET /api/grab/ranking/champion with rankType=week, and 6 sends
        // /api/grab/ranking/mvp with rankType=total. Any index not listed builds the request but
        // never enqueues it, so no callback ever fires.
        when (index) {
            2 -> {
                //周金曲歌王榜
                httpRequestBean
                    .interfaceName("/api/grab/ranking/champion").httpMethodEnum(HttpMethodEnum.GET)
                httpRequestBean.param("rankType", "week")
                httpRequestBean.buildOwn().enqueue()
            }
            3 -> {
                //总金曲歌王榜
                httpRequestBean
                    .interfaceName("/api/grab/ranking/champion").httpMethodEnum(HttpMethodEnum.GET)
                httpRequestBean.param("rankType", "total")
                httpRequestBean.buildOwn().enqueue()
            }
            5 -> {
                //周魅力大神榜
                httpRequestBean
                    .interfaceName("/api/grab/ranking/mvp").httpMethodEnum(HttpMethodEnum.GET)
                httpRequestBean.param("rankType", "week")
                httpRequestBean.buildOwn().enqueue()
            }
            6 -> {
                //总魅力大神榜
                httpRequestBean
                    .interfaceName("/api/grab/ranking/mvp").httpMethodEnum(HttpMethodEnum.GET)
                httpRequestBean.param("rankType", "total")
                httpRequestBean.buildOwn().enqueue()
            }
            7 -> {
                // The pool ranking sends no rankType parameter.
                httpRequestBean
                    .interfaceName("/api/grab/ranking/pool").httpMethodEnum(HttpMethodEnum.GET)
                httpRequestBean.buildOwn().enqueue()
            }
        }
    }
}
