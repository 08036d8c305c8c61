/*
 * Loads the room's red envelope configuration with a GET to /api/room/redpacket/config, passing
 * the room id. The JSON response is turned into a RedEnvelopeConfigEntity through initSelf.
 * Success and failure are passed unchanged to the Subscriber stored by setCallback. The request
 * asks for a toast and no loading indicator, because the page's own state layout shows progress.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.guide

import android.app.Activity
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class RedEnvelopePageModel : RedEnvelopePageContract.IModel {

    /**
     * Null until setCallback is called. Any outcome that arrives while it is null is silently
     * dropped.
     */
    private var callback: RedEnvelopePageContract.IModel.Subscriber? = null

    override fun setCallback(callback: RedEnvelopePageContract.IModel.Subscriber) {
        this.callback = callback
    }

    override fun onRequestGetConfiguration(activity: Activity,mRoomId: String?) {
        val builder = OwnRequest.OwnRequestBuilder(activity,
            object : OwnRequest.OwnRequestCallback<RedEnvelopeConfigEntity>() {


                override fun onRequestSuccess(info: RedEnvelopeConfigEntity) {
                    callback?.revertGetConfigurationSuccess(info)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.revertGetConfigurationFailed(errno, errMsg)
                }

                // A null JSON object yields a null entity. Otherwise a fresh entity fills itself
                // from the object.
                override fun onParseData(jsonObject: JSONObject?): RedEnvelopeConfigEntity? {
                    return jsonObject?.run {
                        val entity = RedEnvelopeConfigEntity()
                        entity.initSelf(this)
                        entity
                    }
                }
            })
        // Sent as a GET with roomId as the only parameter; mRoomId may be an empty string when no
        // room is active.
        builder.interfaceName("/api/room/redpacket/config")
            .param("roomId", mRoomId)
            .httpMethodEnum(HttpMethodEnum.GET).isShowToast(true)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue()
    }
}
