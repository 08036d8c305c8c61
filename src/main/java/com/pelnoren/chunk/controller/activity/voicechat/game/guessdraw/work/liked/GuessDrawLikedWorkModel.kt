/*
 * Fetches one page of liked works with a GET request and forwards the parsed result, or the
 * failure code and message, to the callback set through setCallBack. A positive offsetTime is sent
 * as a parameter and switches the loading mode to HTTP_LOADING_NONE. Zero or less sends no offset
 * and keeps HTTP_LOADING_DEFAULT.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work.liked.GuessDrawLikedWorkContract.IModel.IRequestListener
import com.pelnoren.chunk.model.guess.GuessDrawLikedWorksEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GuessDrawLikedWorkModel : GuessDrawLikedWorkContract.IModel {
    /**
     * Stays null until setCallBack is called, and any result that arrives before then is dropped.
     */
    var callback: IRequestListener? = null
    override fun setCallBack(callBack: IRequestListener) {
        this.callback = callBack
    }

    override fun requestWorks(context: Context, offsetTime: Long) {
        // E.g. offsetTime 0 sends no offsetTime parameter and uses HTTP_LOADING_DEFAULT, while
        // 1000 sends offsetTime=1000 and uses HTTP_LOADING_NONE.
        val request = offsetTime > 0
        val builder = OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<GuessDrawLikedWorksEntity>() {
                override fun onRequestSuccess(result: GuessDrawLikedWorksEntity) {
                    callback?.requestWorksSuccess(result, offsetTime)
                }

                override fun onRequestFailed(resultNo: Int, resultMsg: String?) {
                    callback?.requestWorksFail(resultNo, resultMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): GuessDrawLikedWorksEntity? {
                    // A missing JSON body parses to null rather than to an entity.
                    return if (jsonObject == null) null else GuessDrawLikedWorksEntity(jsonObject)
                }
            })
            .interfaceName("/v3/api/drawguess/like/works")
            .httpMethodEnum(HttpMethodEnum.GET)
        if (request) {
            builder.param("offsetTime", offsetTime.toString())
        }
        builder.httpRequestLoadingEnum(if (request) HttpRequestLoadingEnum.HTTP_LOADING_NONE else HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }
}
