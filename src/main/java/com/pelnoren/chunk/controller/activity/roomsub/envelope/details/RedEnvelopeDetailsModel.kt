/*
 * Fetches one page of red envelope records with a GET to /v2/api/record/redpacket and hands either
 * the parsed entity or the failure to the registered Subscriber. The pull flag is never sent to
 * the server. It is captured by the request callback and returned with the result, so the
 * presenter can route the reply.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.details

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeDetailsEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class RedEnvelopeDetailsModel : RedEnvelopeDetailsContract.IModel {

    private var callback: RedEnvelopeDetailsContract.IModel.Subscriber? = null

    override fun setCallback(callback: RedEnvelopeDetailsContract.IModel.Subscriber) {
        this.callback = callback
    }

    override fun onRequestDetails(context: Context?, id: Long, offset: Int, pull: Boolean) {
        // Without a context no request is made and no callback fires, so the view stays in
        // whatever state it was in.
        if (null == context) {
            return
        }
        val map = HashMap<String, String>()
        map["redpacketId"] = id.toString()
        // The offset goes out under the name total: 0 for a first load, or the adapter's offset
        // for later pages.
        map["total"] = offset.toString()

        OwnRequest.OwnRequestBuilder(context, object: OwnRequest.OwnRequestCallback<RedEnvelopeDetailsEntity>(){
            override fun onRequestSuccess(info: RedEnvelopeDetailsEntity) {
                callback?.onRevertDetailsSuccess(info,pull)
            }

            // On failure only the pull flag is passed on; errno and errMsg are not forwarded to
            // the subscriber.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRevertDetailsFail(pull)
            }

            override fun onParseData(jsonObject: JSONObject?): RedEnvelopeDetailsEntity? {
                // A null body yields null rather than an empty entity.
                if(null == jsonObject){
                    return null
                }
                val info = RedEnvelopeDetailsEntity()
                info.initSelf(jsonObject)
                return info
            }
        }).interfaceName("/v2/api/record/redpacket")
            .httpMethodEnum(HttpMethodEnum.GET)
            .isShowToast(true)
            .param(map)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .buildOwn()
            .enqueue()
    }
}
