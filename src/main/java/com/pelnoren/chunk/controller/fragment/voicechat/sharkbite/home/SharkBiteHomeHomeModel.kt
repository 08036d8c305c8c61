/*
 * Issues the shark-bite home screen's three network requests through OwnRequest and forwards each
 * outcome to the one registered RequestSubscriber. subscribeRequest stores the subscriber in a
 * field that every callback reads with a null check at delivery time. As a result, responses that
 * arrive before any subscribe or after unsubscribe are silently dropped. The home request uses
 * HTTP_LOADING_NONE, while the match and own-room checks use the default loading mode.
 * RequestSubscription ties the stored field to one subscriber so the presenter can detach it when
 * its view is destroyed.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.home

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.home.SharkBiteHomeHomeContract.IModel.RequestSubscriber
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.home.SharkBiteHomeResponseEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class SharkBiteHomeHomeModel : SharkBiteHomeHomeContract.IModel {

    /**
     * Holds only one subscriber at a time; a later subscribeRequest replaces the earlier one
     * without notice.
     */
    private var _requestSubscriber: RequestSubscriber? = null

    override fun subscribeRequest(s: RequestSubscriber): Subscription? {
        this._requestSubscriber = s
        return RequestSubscription(this, s)
    }

    override fun requestHomeData(c: Context?, source: String?) {
        // With no context, no request is built and no callback fires, so the subscriber gets
        // neither success nor failure.
        if (c == null) return
        val builder1 = OwnRequest.OwnRequestBuilder(
            c,
            object : OwnRequest.OwnRequestCallback<SharkBiteHomeResponseEntity>() {
                override fun onRequestSuccess(response: SharkBiteHomeResponseEntity) {
                    _requestSubscriber?.let {
                        // User information comes from the locally stored user config when the
                        // response arrives, not from the response body.
                        val entity = BaseUserConfig.ins().newUserInformation()
                        it.onRequestHomeDataSucceed(
                            entity,
                            response
                        )
                    }
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    _requestSubscriber?.onRequestHomeDataFailed(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): SharkBiteHomeResponseEntity {
                    return SharkBiteHomeResponseEntity(jsonObject)
                }
            })
            .interfaceName("/v3/api/sharkbite/home")
            .httpMethodEnum(
                HttpMethodEnum.GET
            )
            .httpRequestLoadingEnum(
                HttpRequestLoadingEnum.HTTP_LOADING_NONE
            )
        // TextUtils.isEmpty is true for both null and a zero-length string, so the source
        // parameter is sent only when it has content.
        if (!TextUtils.isEmpty(source)) {
            builder1.param("source", source)
        }
        builder1.buildOwn().enqueue()
    }

    override fun requestCheckMatchSharkBite(context: Context) {
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<JSONObject>() {
                // The parsed body is not used; success alone is enough for the presenter to open
                // matching.
                override fun onRequestSuccess(t: JSONObject) {
                    _requestSubscriber?.onRequestCheckMatchStateSuccess()
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    _requestSubscriber?.onRequestCheckMatchStateFail(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): JSONObject? {
                    return jsonObject
                }
            })
            .interfaceName("/v3/api/sharkbite/match/check")
            .httpMethodEnum(
                HttpMethodEnum.GET
            )
            .filterErrorCode(443150)
            .httpRequestLoadingEnum(
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
            )
            .buildOwn().enqueue()
    }

    override fun requestCheckOwnVoiceChatRoomState(context: Context) {
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<CheckMyRoomStateEntity>() {
                override fun onRequestSuccess(state: CheckMyRoomStateEntity) {
                    _requestSubscriber?.onRequestOwnVoiceChatRoomStateSucceed(state)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    // Error 443010 is routed to the not-created callback, and the presenter opens
                    // room creation for it.
                    if (errno == 443010) {
                        _requestSubscriber?.onRequestOwnVoiceChatRoomStateNotCreated()
                    } else {
                        _requestSubscriber?.onRequestCheckMatchStateFail(errno, errMsg)
                    }
                }

                override fun onParseData(jsonObject: JSONObject?): CheckMyRoomStateEntity {
                    return CheckMyRoomStateEntity(jsonObject)
                }
            })
            .interfaceName("/v3/api/my/room")
            .httpMethodEnum(
                HttpMethodEnum.GET
            )
            .filterErrorCode(443010)
            .httpRequestLoadingEnum(
                HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
            )
            .buildOwn().enqueue()
    }


    private class RequestSubscription(
        o: SharkBiteHomeHomeModel,
        s: RequestSubscriber?
    ) : SubscriptionImpl<SharkBiteHomeHomeModel, RequestSubscriber>(o, s) {

        override fun isUnsubscribed(
            observer: SharkBiteHomeHomeModel,
            subscriber: RequestSubscriber
        ): Boolean {
            // The subscription counts as unsubscribed once the model holds a different subscriber
            // or null, for example after another subscribeRequest or after unsubscribe.
            return observer._requestSubscriber != subscriber
        }

        override fun unsubscribe(
            observer: SharkBiteHomeHomeModel,
            subscriber: RequestSubscriber
        ) {
            // Clearing the field makes the null check in every still-pending request callback skip
            // delivery.
            observer._requestSubscriber = null
        }

    }
}
