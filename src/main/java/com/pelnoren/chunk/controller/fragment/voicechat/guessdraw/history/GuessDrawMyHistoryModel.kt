/*
 * Fetches one page of play history with a GET to the plays endpoint, sending the offset as
 * offsetTime and showing no loading indicator. The JSON reply is parsed into a pair of summary
 * info and history entries, and the outcome goes to the given callback together with the offset
 * this request used.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.history

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryInfoEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GuessDrawMyHistoryModel : GuessDrawMyHistoryContract.IModel {

    override fun requestHistoryData(context: Context, offset: Long, callback: GuessDrawMyHistoryContract.IModel.IHistoryCallback) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Pair<GuessDrawHistoryInfoEntity, Array<GuessDrawHistoryEntity>>>() {
            override fun onRequestSuccess(t: Pair<GuessDrawHistoryInfoEntity, Array<GuessDrawHistoryEntity>>) {
                callback.onRequestSuccess(offset, t.first, t.second)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(offset, errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Pair<GuessDrawHistoryInfoEntity, Array<GuessDrawHistoryEntity>>? {
                // A missing body yields null rather than an empty pair.
                if(jsonObject == null) return null
                val array = jsonObject.optJSONArray("plays")
                // An absent plays array gives an empty array; otherwise every index produces an
                // entity, and initSelf receives null for an element that is not an object.
                val entiArray: Array<GuessDrawHistoryEntity> = Array(array?.length() ?: 0, init ={GuessDrawHistoryEntity().apply { initSelf(array?.optJSONObject(it)) } })
                // Summary fields are read from the top-level object, not from the plays array.
                val infoEntity = GuessDrawHistoryInfoEntity().apply { initSelf(jsonObject) }
                return Pair(infoEntity, entiArray)
            }

        }).interfaceName("/v3/api/drawguess/user/plays")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("offsetTime", "$offset")
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()
    }
}
