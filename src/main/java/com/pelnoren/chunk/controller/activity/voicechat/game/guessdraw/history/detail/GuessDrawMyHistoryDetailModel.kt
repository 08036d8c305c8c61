/*
 * Fetches one play's guess-draw history details with a GET request. The play id comes from the
 * stored value set by changePlayId. The JSON "list" array is parsed into
 * GuessDrawHistoryDetailEntity objects and passed to the callback. The request shows no loading UI
 * of its own, so the view handles all loading display.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryDetailEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

class GuessDrawMyHistoryDetailModel : GuessDrawMyHistoryDetailContract.IModel {
    override fun changePlayId(playId: String?) {
        mPlayId = playId
    }

    /**
     * Sent as the playId parameter; while it is null, an empty string is sent instead.
     */
    private var mPlayId : String? = null

    /**
     * Each call sends a new request with the current play id; success and failure are forwarded
     * unchanged to the given callback.
     */
    override fun requestHistoryData(context: Context, callback: GuessDrawMyHistoryDetailContract.IModel.IHistoryCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Array<GuessDrawHistoryDetailEntity>>() {
            override fun onRequestSuccess(t: Array<GuessDrawHistoryDetailEntity>) {
                callback.onRequestSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }

            // A missing "list" gives a length of 0, so the result is an empty array rather than
            // null. For example, a list of three objects gives three entities, each filled by
            // initSelf in list order.
            override fun onParseData(jsonObject: JSONObject?): Array<GuessDrawHistoryDetailEntity>? {
                jsonObject?.run {
                    val jsonArray: JSONArray? = optJSONArray("list")

                    return (0 until (jsonArray?.length() ?: 0)).map {
                        val gameshow = GuessDrawHistoryDetailEntity()
                        gameshow.initSelf(jsonArray?.optJSONObject(it))
                        gameshow
                    }.toTypedArray()
                }
                // Reached only when the response object itself is null.
                return null
            }
        }).interfaceName("/v3/api/drawguess/user/plays/info")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("playId", mPlayId ?: "")
                .buildOwn()
                .enqueue()
    }

}
