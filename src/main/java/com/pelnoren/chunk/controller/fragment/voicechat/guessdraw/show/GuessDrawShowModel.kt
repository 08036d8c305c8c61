/*
 * Implements the gallery model with OwnRequest builders. Each method builds an HTTP request,
 * enqueues it, and returns before the response arrives. Gallery and delete results go to the
 * single callback stored by setCallback, while likes answer the callback passed with the call. All
 * three requests use HTTP_LOADING_NONE, so the builder shows no loading state for them.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.show

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.artwork.GuessDrawArtworkEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GuessDrawShowModel: GuessDrawShowContract.IModel {
    /**
     * This field is nullable, and every use goes through ?.; a response that arrives while no
     * callback is set is dropped without notice.
     */
    private var mCallback: GuessDrawShowContract.IModel.IModelCallback? = null
    override fun onRequestArtworkGallery(context: Context, userId: Int, source: String, offset: Int) {
        val builder = OwnRequest
            .OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<GuessDrawArtworkEntity>() {
                override fun onParseData(jsonObject: JSONObject?): GuessDrawArtworkEntity? {
                    return GuessDrawArtworkEntity(jsonObject)
                }

                override fun onRequestSuccess(info: GuessDrawArtworkEntity) {
                    // The first page must carry both counter and curator. If either is missing, a
                    // successful response is still reported as a failure with an empty message and
                    // code 101. Later pages pass through without these fields; for example, offset
                    // 20 with a null counter still counts as success.
                    if (offset == 0 && (info.counter == null || info.curator == null)) {
                        mCallback?.onReceivedGuessDrawArtworkFailed("", 101)
                    } else {
                        mCallback?.onReceivedGuessDrawArtworkSuccess(info.counter, info.curator, info.pendantUrl, info.medal, info.works, info.remainCapacity, offset)
                    }
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallback?.onReceivedGuessDrawArtworkFailed(errMsg, errno)
                }

            })
            .interfaceName("/v3/api/drawguess/gallery")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        builder.param("source", source)
        // Offset 0 is never sent, so the first page relies on the server's default. A userId of -1
        // is likewise left out of the query.
        if (offset != 0) builder.param("offset", offset.toString())
        if (userId != -1) builder.param("userId", userId.toString())
        builder.buildOwn().enqueue()
    }

    override fun onRequestDeleteArtwork(context: Context, ids: Array<Int>) {
        OwnRequest
            .OwnRequestBuilder<Int>(context, object : OwnRequest.OwnRequestCallback<Int>() {
                override fun onParseData(jsonObject: JSONObject?): Int? {
                    // A null body yields 0, and optInt also gives 0 when the key is missing.
                    return jsonObject?.optInt("remainCapacity") ?: 0
                }

                override fun onRequestSuccess(remainCapacity: Int) {
                    // The ids are the same array the caller passed, so the receiver knows which
                    // works to remove.
                    mCallback?.onReceivedGuessDrawArtworkDeleteSuccess(ids, remainCapacity)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallback?.onReceivedGuessDrawArtworkDeleteFailed(errMsg, errno)
                }

            })
            .interfaceName("/v3/api/drawguess/gallery/works")
            .httpMethodEnum(HttpMethodEnum.DELETE)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("ids", ids.joinToString (","))
            .buildOwn().enqueue()
    }

    override fun onRequestArtWorkEvaluation(activity: FragmentActivity, workId: Int, callback: GuessDrawShowContract.IModel.IRequestEvaluationWorkCallback) {
        // With the -1 sentinel no request is made, and the callback is never invoked.
        if (workId == -1) return
        OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.JsonCallback(){
            override fun onRequestSuccess(o: JSONObject) {
                super.onRequestSuccess(o)
                callback.onRequestSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                super.onRequestFailed(errno, errMsg)
                // This code is also registered with filterErrorCode on the builder, and it invokes
                // the success callback. Any other failure never reaches the callback.
                if (errno == 443177) {
                    callback.onRequestSuccess()
                }
            }
        }).interfaceName("/v3/api/drawguess/history/work/evaluation")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("workId", workId.toString())
            .param("evaluation","like")
            .filterErrorCode(443177)
            .buildOwn().enqueue()
    }

    override fun setCallback(callback: GuessDrawShowContract.IModel.IModelCallback) {
        // Setting a callback replaces any earlier one; only one receiver gets gallery and delete
        // results.
        mCallback = callback
    }

}
