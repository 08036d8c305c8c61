/*
 * Sends the shark bite match request and hands its result to one subscriber at a time.
 * subscribeRequest stores the subscriber in a field that the request callbacks read only when the
 * response arrives. As a result, a response that comes after unsubscribe is dropped, and the
 * returned subscription clears that field.
 */
package com.pelnoren.chunk.game.sharkbite.activity.match

import android.content.Context

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SharkBiteMatchModel : SharkBiteMatchContract.IModel {

    override fun subscribeRequest(s: SharkBiteMatchContract.IModel.RequestSubscriber): Subscription {
        // A later call replaces the stored subscriber, after which the earlier subscription
        // reports itself as unsubscribed.
        _requestSubscriber = s
        return RequestSubscription(this, s)
    }

    override fun requestMatchSharkBite(c: Context?) {
        // With no context nothing is sent and no callback fires, so the subscriber hears nothing.
        if (null == c) {
            return
        }
        OwnRequest.OwnRequestBuilder(c, object : OwnRequest.OwnRequestCallback<String>() {
            override fun onRequestSuccess(roomId: String) {
                _requestSubscriber?.onRequestMatchSharkBiteRoomSucceed(roomId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                _requestSubscriber?.onRequestMatchSharkBiteRoomFailed(errno, errMsg)
            }

            // optString yields an empty string when roomId is missing, and the presenter treats
            // that as a failed match.
            override fun onParseData(jsonObject: JSONObject?): String? = jsonObject?.optString("roomId")
        })
                .interfaceName("/v3/api/sharkbite/match")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    private var _requestSubscriber : SharkBiteMatchContract.IModel.RequestSubscriber? = null

    private class RequestSubscription(o : SharkBiteMatchModel, s : SharkBiteMatchContract.IModel.RequestSubscriber) : SubscriptionImpl<SharkBiteMatchModel, SharkBiteMatchContract.IModel.RequestSubscriber>(o, s) {

        override fun isUnsubscribed(observer: SharkBiteMatchModel, subscriber: SharkBiteMatchContract.IModel.RequestSubscriber) = observer._requestSubscriber != subscriber

        override fun unsubscribe(observer: SharkBiteMatchModel, subscriber: SharkBiteMatchContract.IModel.RequestSubscriber) {
            observer._requestSubscriber = null
        }
    }
}
