/*
 * Fetches who received a given treasure box and passes the result to a caller-supplied listener.
 * getTreasureDetail queues a GET with no loading indicator, and onParseData turns the response
 * into a list of TreasureReceiveEntity. Success or failure is then forwarded to
 * IRequestTreasureDetailListener.
 */
package com.pelnoren.chunk.model.room

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

object TreasureDetailData {
    /**
     *@description:请求宝箱被抢的详情
     */
    fun getTreasureDetail(activity: Context, treasureId: String?, listener: IRequestTreasureDetailListener) {
        // A null or empty id returns at once, and the listener is never called.
        if (treasureId.isNullOrEmpty()) {
            return
        }
        OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.OwnRequestCallback<List<TreasureReceiveEntity>>() {
            // A null response or a missing users array yields an empty list rather than an error.
            override fun onParseData(jsonObject: JSONObject?): MutableList<TreasureReceiveEntity> {
                var list = mutableListOf<TreasureReceiveEntity>()
                jsonObject?.let {
                    val array = jsonObject?.optJSONArray("users")
                    if (array != null) {
                        for (i in 0 until array.length()) {
                            val entity = TreasureReceiveEntity(array.optJSONObject(i))
                            // Entries that fail assertSelfNonNull are dropped, so the list may be
                            // shorter than the array.
                            if (entity.assertSelfNonNull()) {
                                list.add(entity)
                            }
                        }
                    }
                }
                return list
            }

            override fun onRequestSuccess(list: List<TreasureReceiveEntity>) {
                listener.onRequestSuccess(list)
            }


            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // A null message is passed on as an empty string, since the listener's parameter
                // is non-null.
                listener.onRequestFail(errno, errMsg
                        ?: "")
            }
        })
                .interfaceName("/api/treasure/receive")
                .param("treasureId", treasureId)
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    interface IRequestTreasureDetailListener {
        fun onRequestSuccess(list: List<TreasureReceiveEntity>)
        fun onRequestFail(errNo: Int, errMsg: String)
    }
}
