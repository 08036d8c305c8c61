/*
 * Holds the room id and the selected background id, and runs the picker's two network requests: a
 * GET for the backgrounds the room can use and a PATCH that sets one. init must run before either
 * request, since both return early without a room id. Results go only to the one stored
 * subscriber, which subscribe replaces and the returned Subscription can clear.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.background

import android.content.Context
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.set.background.VoiceChatRoomBackgroundContract.IModel
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundEntity
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import org.json.JSONObject

class VoiceChatRoomBackgroundModel : IModel {
    /**
     * -1 means no selection. requestChangeRoomBackground refuses that value, and this field
     * changes only after a change succeeds.
     */
    private var mSelectingBackgroundId: Int = -1
    private var mRoomId: String? = null
    private var mSubscriber: IModel.Subscriber? = null


    override fun provideCanSelectBackgrounds(context: Context?) {
        // Without a room id or a context, nothing is sent and the subscriber is never called.
        if (mRoomId.isNullOrEmpty() || context == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<RoomBackGroundEntity>() {
            // A failed request is not reported as an error. The locally configured visible
            // backgrounds are turned into entities and delivered as a success, so the grid is not
            // left empty.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                var entities = mutableListOf<RoomBackGroundInfoEntity>()
                VoiceChatRoomConfig.RoomBackground.visibleValues().forEach {
                    entities.add(RoomBackGroundInfoEntity(it.id, it.drawableRes))
                }
                mSubscriber?.onGetBackgroundSucceed(entities)
            }

            override fun onRequestSuccess(t: RoomBackGroundEntity) {
                mSubscriber?.onGetBackgroundSucceed(t.backgrounds)
            }

            override fun onParseData(jsonObject: JSONObject?): RoomBackGroundEntity? =
                jsonObject?.let {
                    RoomBackGroundEntity(it)
                }
        }).httpMethodEnum(HttpMethodEnum.GET)
            .interfaceName("/v2/api/room/backgrounds")
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("roomId", mRoomId)
            .param("roomType", "chatRoom")
            .isShowToast(false).buildOwn().enqueue()
    }

    override fun provideSelectingBackgroundId(): Int = mSelectingBackgroundId

    override fun subscribe(s: IModel.Subscriber?): Subscription {
        // Only one subscriber is kept; each call overwrites the previous one.
        this.mSubscriber = s
        return ChangeRoomBackgroundModelSubscription(this, s)
    }

    override fun init(roomId: String?, selectingBackgroundId: Int) {
        this.mRoomId = roomId
        this.mSelectingBackgroundId = selectingBackgroundId
    }

    override fun requestChangeRoomBackground(context: Context?, backgroundId: Int) {
        if (mRoomId == null || context == null || -1 == backgroundId) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(jsonObject: JSONObject) {
                // Stored before notifying, so provideSelectingBackgroundId already returns the new
                // id inside the callback.
                this@VoiceChatRoomBackgroundModel.mSelectingBackgroundId = backgroundId
                mSubscriber?.onRequestChangeRoomBackgroundSucceed(backgroundId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestChangeRoomBackgroundFailed(errno, errMsg)
            }
        }).interfaceName("/v3/api/room")
            .httpMethodEnum(HttpMethodEnum.PATCH)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("roomId", mRoomId)
            .param("background", backgroundId.toString())
            .isShowToast(false).buildOwn().enqueue()
    }

    /**
     * Holds the model weakly, so the subscription does not keep the model alive.
     */
    private class ChangeRoomBackgroundModelSubscription(model: VoiceChatRoomBackgroundModel, subscriber: IModel.Subscriber?) : Subscription {
        private val mModelReference = WeakReference(model)
        private val subscriber = subscriber
        /**
         * True once the model's current subscriber differs from this one, including when the model
         * has been collected and this subscriber is non-null. For example, after subscribe(a) and
         * then subscribe(b), a's subscription reports unsubscribed.
         */
        override fun isUnsubscribed(): Boolean = mModelReference.get()?.mSubscriber != subscriber

        override fun unsubscribe() {
            val model = mModelReference.get()
            // The identity check stops an old subscription from removing a subscriber registered
            // later.
            if (model != null && model.mSubscriber == subscriber) {
                model.mSubscriber = null
            }
        }

    }
}
