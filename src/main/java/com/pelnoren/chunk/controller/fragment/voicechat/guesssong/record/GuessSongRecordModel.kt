/*
 * Fetches one page of records with a GET to /v3/api/songquiz/user/records, sending startTime as a
 * string parameter. It parses the JSON into a GuessSongRecordEntity and reports through the
 * Callback, echoing the startTime it was given so the view can tell a reload from an appended
 * page.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guesssong.record

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.GuessSongRecordEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GuessSongRecordModel : GuessSongRecordContract.IModel {

    override fun onRequestUserAchievements(context: Context, startTime: Long, callback: GuessSongRecordContract.IModel.Callback?) {
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<GuessSongRecordEntity>() {
                override fun onRequestSuccess(t: GuessSongRecordEntity) {
                    callback?.onReceivedUserAchievementsSuccess(t, startTime)
                }

                // errno and errMsg are dropped, so the callback learns only that the request
                // failed.
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReceivedUserAchievementsFailed()
                }


                // A null JSON object yields a null entity instead of a parsed one.
                override fun onParseData(jsonObject: JSONObject?): GuessSongRecordEntity? {
                    jsonObject?.let {
                        return GuessSongRecordEntity(it)
                    }
                    return null
                }
            })
            .interfaceName("/v3/api/songquiz/user/records")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(if(startTime==0L) HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT else HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("startTime", startTime.toString())
            .buildOwn().enqueue()
    }
}
