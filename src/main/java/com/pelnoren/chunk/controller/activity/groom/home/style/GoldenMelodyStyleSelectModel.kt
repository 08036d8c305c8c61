/*
 * Fetches the style list with a GET request and reports the parsed result, or the failure, to the
 * callback last registered through setCallback.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyStyleSelectEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class GoldenMelodyStyleSelectModel : GoldenMelodyStyleSelectContract.IModel {

    /**
     * Stays null until setCallback runs; any response that arrives before then is dropped
     * silently.
     */
    private var mCallback: GoldenMelodyStyleSelectContract.IModel.Callback? = null

    override fun setCallback(callback: GoldenMelodyStyleSelectContract.IModel.Callback) {
        this.mCallback = callback
    }

    override fun requestGoldenMelodyStyles(act: Context?) {
        // Without a context no request is made and neither callback fires, so the view keeps
        // whatever state it already had.
        if (act == null) {
            return
        }
        // The request is queued and answered asynchronously through the callback object below.
        OwnRequest
                .OwnRequestBuilder(act, object: OwnRequest.OwnRequestCallback<GoldenMelodyStyleSelectEntity>() {
                    override fun onRequestSuccess(response: GoldenMelodyStyleSelectEntity) {
                        mCallback?.onReceivedGoldenMelodyStylesSucceed(response)
                    }

                    override fun onParseData(jsonObject: JSONObject?): GoldenMelodyStyleSelectEntity? {
                        // A null JSON body parses to null instead of to an entity.
                        return if (jsonObject == null) null else GoldenMelodyStyleSelectEntity(jsonObject)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        mCallback?.onReceivedGoldenMelodyStylesFailed(errno, errMsg)
                    }

                })
                .interfaceName("/api/grab/home/styles")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

}
