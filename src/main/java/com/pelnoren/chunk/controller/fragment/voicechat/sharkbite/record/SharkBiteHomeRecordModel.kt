/*
 * Sends the record request to the server and hands the outcome to a single subscriber slot.
 * subscribeRequest overwrites whatever subscriber was held, and each callback reads the slot only
 * when the response arrives, so results after an unsubscribe are dropped and results after a
 * re-subscribe go to the newer subscriber. Both the parsed response and the failure carry the
 * request's offset time.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.record

import android.content.Context

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteHomePageRecordsResponse
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SharkBiteHomeRecordModel : SharkBiteHomeRecordContract.IModel {

    private var _requestSubscriber: SharkBiteHomeRecordContract.IModel.RequestSubscriber? = null

    override fun subscribeRequest(s: SharkBiteHomeRecordContract.IModel.RequestSubscriber?): Subscription {
        _requestSubscriber = s
        return RequestSubscription(this, s)
    }

    override fun requestRecords(c: Context, offsetTime: Long) {
        OwnRequest.OwnRequestBuilder(c, object : OwnRequest.OwnRequestCallback<SharkBiteHomePageRecordsResponse>() {
            override fun onRequestSuccess(response: SharkBiteHomePageRecordsResponse) {
                _requestSubscriber?.onRequestRecordSucceed(response)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                _requestSubscriber?.onRequestRecordFailed(offsetTime, errno, errMsg)
            }

            override fun onParseData(dataObject: JSONObject?): SharkBiteHomePageRecordsResponse {
                // The offset is handed to the response as well, so a success also tells which page
                // it answers.
                return SharkBiteHomePageRecordsResponse(offsetTime, dataObject)
            }
        }).interfaceName("/v3/api/sharkbite/records")?.httpMethodEnum(HttpMethodEnum.GET)?.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                ?.param("offsetTime", offsetTime.toString())?.buildOwn()?.enqueue()
    }

    private class RequestSubscription(o: SharkBiteHomeRecordModel, s: SharkBiteHomeRecordContract.IModel.RequestSubscriber?) :
            SubscriptionImpl<SharkBiteHomeRecordModel, SharkBiteHomeRecordContract.IModel.RequestSubscriber>(o, s) {

        override fun isUnsubscribed(observer: SharkBiteHomeRecordModel, subscriber: SharkBiteHomeRecordContract.IModel.RequestSubscriber): Boolean {
            // Counts as unsubscribed once the slot holds anything other than this subscriber, such
            // as a later one from subscribeRequest.
            return observer._requestSubscriber != subscriber
        }

        override fun unsubscribe(observer: SharkBiteHomeRecordModel, subscriber: SharkBiteHomeRecordContract.IModel.RequestSubscriber) {
            // Empties the slot, so responses still in flight reach no one.
            observer._requestSubscriber = null
        }
    }

}
