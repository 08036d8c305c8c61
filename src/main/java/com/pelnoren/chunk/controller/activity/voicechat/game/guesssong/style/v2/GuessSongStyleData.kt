/*
 * Loads the guess-song style list with a GET request and returns it through ILoadStyleCallback.
 * getStyle builds an OwnRequest for the classify styles endpoint and enqueues it. The request
 * callback first turns the response JSON into GuessSongStyleResponseBody items in onParseData,
 * then passes the list to onSuccess, or reports onFailed when the request fails.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.style.GuessSongStyleResponseBody
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GuessSongStyleData {

    fun getStyle(context: Context?, callback: ILoadStyleCallback?) {
        // With a null context, no request is made and neither callback method is called.
        context ?: return

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<GuessSongStyleResponseBody>>() {

            override fun onRequestSuccess(t: List<GuessSongStyleResponseBody>) {
                callback?.onSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onFailed()
            }

            override fun onParseData(jsonObject: JSONObject?): List<GuessSongStyleResponseBody>? {
                // Returns null when "classifies" is missing or is not an array. Entries that are
                // not JSON objects are skipped, so an array of three items with one number gives
                // two bodies.
                return jsonObject?.optJSONArray("classifies")?.let {
                    val s = mutableListOf<GuessSongStyleResponseBody>()
                    val length = it.length()
                    for (i in 0 until length) {
                        if (null != it.optJSONObject(i)) {
                            s.add(GuessSongStyleResponseBody(it.optJSONObject(i)))
                        }
                    }
                    // Returns a read-only copy of the list that was built.
                    s.toList()
                }
            }
        }).apply {
            interfaceName("/v3/api/songquiz/difficulty/classify/styles")
            httpMethodEnum(HttpMethodEnum.GET)
            httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        }.buildOwn().enqueue()
    }

    interface ILoadStyleCallback {
        fun onSuccess(data: List<GuessSongStyleResponseBody>)
        fun onFailed()
    }
}
