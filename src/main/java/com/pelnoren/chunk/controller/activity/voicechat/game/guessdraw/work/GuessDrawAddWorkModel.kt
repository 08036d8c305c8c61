/*
 * Sends the two HTTP requests behind adding works: a GET for a page of addable works and a POST of
 * the chosen ids. Results come back through the request callbacks, not as return values. Each
 * callback forwards its outcome to the listener stored by setCallBack, and the outcome is dropped
 * if none is set.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.work

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.GuessDrawGalleryAddableEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GuessDrawAddWorkModel : GuessDrawAddWorkContract.IModel {
    var callback: GuessDrawAddWorkContract.IModel.IRequestListener? = null

    override fun setCallBack(callBack: GuessDrawAddWorkContract.IModel.IRequestListener) {
        callback = callBack
    }

    override fun requestWorks(context: Context, offsetTime: Long) {
        val ownRequestBuilder = OwnRequest.OwnRequestBuilder<GuessDrawGalleryAddableEntity>(context, object : OwnRequest.OwnRequestCallback<GuessDrawGalleryAddableEntity>() {
            override fun onRequestSuccess(result: GuessDrawGalleryAddableEntity) {
                callback?.requestWorksSuccess(result, offsetTime)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.requestWorksFail(errno, errMsg, offsetTime)
            }


            // A null JSON body parses to null instead of building an entity.
            override fun onParseData(result: JSONObject?): GuessDrawGalleryAddableEntity? {
                return if (result == null) {
                    null
                } else GuessDrawGalleryAddableEntity(result)
            }

        }).interfaceName("/v3/api/drawguess/gallery/addable/works")
                .httpMethodEnum(HttpMethodEnum.GET)
        // An offsetTime above 0 means a load-more page: the offset is sent as a param and the
        // loading mode is NONE. An offsetTime of 0 or less fetches the first page with no offset
        // param and the DEFAULT loading mode.
        val loadMore = offsetTime > 0L
        if (loadMore) {
            ownRequestBuilder.param("offsetTime", offsetTime.toString())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        } else {
            ownRequestBuilder.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        }

        ownRequestBuilder.buildOwn().enqueue()
    }

    override fun addWorksToGallery(context: Context, idsList: List<Int>) {
        // An empty list sends nothing and calls neither listener method.
        if (idsList.isEmpty()) {
            return
        }
        val builder = StringBuilder()
        // Joins the ids with commas and no trailing comma, so [3, 8, 15] becomes "3,8,15".
        for ((index, integer) in idsList.withIndex()) {
            if (index > 0) {
                builder.append(",")
            }
            builder.append(integer)
        }
        OwnRequest.OwnRequestBuilder<Any>(context, object: OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(result: Any) {
                super.onRequestSuccess(result)
                callback?.addWorksToGallerySuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.addWorksToGalleryFail(errno, errMsg)
            }
        }).interfaceName("/v3/api/drawguess/gallery/works")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("ids", builder.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

}
