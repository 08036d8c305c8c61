/*
 * Fetches the room card list for the SharkBite play mode and passes the result to at most one
 * stored subscriber. subscribeRequest stores the subscriber and returns a handle that can clear
 * it. requestRoomCards enqueues a GET request. Its callback reads the stored subscriber only when
 * the response arrives, so a late response goes to whoever is stored then, or to nobody.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.room

import android.content.Context

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.room.SharkBiteHomeRoomContract.IModel.RequestSubscriber
import com.pelnoren.chunk.model.guess.VoiceRoomGuessWordResultEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SharkBiteHomeRoomModel : SharkBiteHomeRoomContract.IModel {

    /**
     * There is a single slot, so a later subscribeRequest overwrites the earlier subscriber rather
     * than adding a second one.
     */
    private var _requestSubscriber: RequestSubscriber? = null

    override fun subscribeRequest(subscriber: RequestSubscriber): Subscription {
        _requestSubscriber = subscriber
        return RequestSubscriptionImpl(this, subscriber)
    }

    override fun requestRoomCards(context: Context?) {
        // Without a context nothing is requested and no subscriber method is called.
        if(context == null) return
        val callback = object : OwnRequest.OwnRequestCallback<VoiceRoomGuessWordResultEntity>() {
            override fun onRequestSuccess(data: VoiceRoomGuessWordResultEntity) {
                _requestSubscriber?.let {
                    it.onRequestRoomCardsSucceed(data.roomList)
                }
            }
            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                _requestSubscriber?.let {
                    it.onRequestRoomCardsFailed(errCode, errMsg)
                }
            }
            // Builds the entity from the raw response; its roomList is what
            // onRequestRoomCardsSucceed receives.
            override fun onParseData(jsonObject: JSONObject): VoiceRoomGuessWordResultEntity {
                return VoiceRoomGuessWordResultEntity(jsonObject)
            }
        }
        OwnRequest.OwnRequestBuilder(context, callback)
            .interfaceName("/v3/api/room/list")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type)
            .buildOwn().enqueue()
    }

    private class RequestSubscriptionImpl(o: SharkBiteHomeRoomModel, s: RequestSubscriber):
        SubscriptionImpl<SharkBiteHomeRoomModel, RequestSubscriber>(o, s) {

        override fun isUnsubscribed(observer: SharkBiteHomeRoomModel, subscriber: RequestSubscriber): Boolean {
            // Counts as unsubscribed once the model's slot no longer holds this subscriber, for
            // example after another subscribeRequest replaced it.
            return observer._requestSubscriber != subscriber
        }

        override fun unsubscribe(observer: SharkBiteHomeRoomModel, subscriber: RequestSubscriber) {
            // Clears the slot without comparing it to the subscriber this handle was created for.
            observer._requestSubscriber = null
        }

    }

}
