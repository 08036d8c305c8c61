/*
 * Fetches one page of a user's duel records with a GET request and turns the JSON into a counter
 * plus a list of record entities. Parsing and delivery go through an anonymous OwnRequest
 * callback. That callback forwards to the callback set by setCallback, and drops results when none
 * is set.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.detail

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelCounterEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelUserRecordEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SingerDuelRecordDetailModel : SingerDuelRecordDetailContract.IModel {
    private var callback: SingerDuelRecordDetailContract.IModel.SingerDuelRecordCallback? = null
    override fun setCallback(c: SingerDuelRecordDetailContract.IModel.SingerDuelRecordCallback) {
        this.callback = c
    }

    override fun onRequest(context: Context?, offsetTime: Long, isLoadMore: Boolean) {
        // With a null context no request is sent and no callback fires, so the presenter gets
        // neither success nor failure.
        context?.let {
            val builder =
                OwnRequest.OwnRequestBuilder(
                    it,
                    object :
                        OwnRequest.OwnRequestCallback<Pair<SingerDuelCounterEntity?, MutableList<SingerDuelUserRecordEntity>?>>() {
                        override fun onRequestSuccess(t: Pair<SingerDuelCounterEntity?, MutableList<SingerDuelUserRecordEntity>?>) {
                            // First page is the inverse of isLoadMore. For example, onRequest(ctx,
                            // 0, false) reports isFirstPage true, so the presenter replaces the
                            // list.
                            callback?.onReceivedRecordDetailSuccess(!isLoadMore, t.first, t.second)
                        }

                        override fun onRequestFailed(errno: Int, errMsg: String?) {
                            callback?.onReceivedRecordDetailFail(errno, errMsg)
                        }

                        override fun onParseData(jsonObject: JSONObject?): Pair<SingerDuelCounterEntity?, MutableList<SingerDuelUserRecordEntity>?> {
                            var counter: SingerDuelCounterEntity? = null
                            var detailList: MutableList<SingerDuelUserRecordEntity>? = null
                            jsonObject?.let { jsonObject ->
                                counter = SingerDuelCounterEntity(jsonObject.optJSONObject("counter"))
                                if (jsonObject.has("details")) {
                                    val jsonArray = jsonObject.optJSONArray("details")
                                    // A missing, null or empty details array leaves detailList
                                    // null rather than empty. The presenter shows that as the
                                    // empty page on a first load.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        detailList = mutableListOf()
                                        for (i in 0 until jsonArray.length()) {
                                            detailList?.add(
                                                SingerDuelUserRecordEntity(
                                                    jsonArray.optJSONObject(
                                                        i
                                                    )
                                                )
                                            )
                                        }

                                    }
                                }
                            }
                            // A null body gives Pair(null, null).
                            return Pair(counter, detailList)
                        }
                    })
            builder.interfaceName("/v3/api/singerduel/user/records")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // Only a positive offset is sent. With 0 or a negative value, the request carries no
            // offsetTime at all.
            if (offsetTime > 0) {
                builder.param("offsetTime", offsetTime.toString())
            }
            builder.buildOwn().enqueue()
        }

    }

}
