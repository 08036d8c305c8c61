/*
 * Loads the backgrounds a room can use and sends a request to change the room's background,
 * reporting each result to a single subscriber. `init` must run first to set the room id and the
 * currently selected id. Until then, both requests return without doing anything. If the
 * background list request fails, a list built from the local `RoomConfig.RoomBackground` values is
 * delivered through the success callback instead. `subscribe` stores the subscriber and returns a
 * handle that holds the model weakly and clears the subscriber only if it is still the one that
 * handle registered.
 */
package com.pelnoren.chunk.controller.activity.roomsub.background

import android.content.Context
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundEntity
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.lang.ref.WeakReference

class ChangeRoomBackgroundModel : ChangeRoomBackgroundContract.IModel {

    /**
     * Stays null until `init` sets it, and both network methods skip their request while it is
     * null.
     */
    private var mRoomId: String? = null
    /**
     * A value of -1 means no selection, and `requestChangeRoomBackground` refuses to send -1.
     */
    private var mSelectingBackgroundId = -1
    /**
     * Only one subscriber is held at a time; a new `subscribe` call replaces the previous one.
     */
    private var mSubscriber: ChangeRoomBackgroundContract.IModel.Subscriber? = null

    override fun provideCanSelectBackgrounds(context: Context?) {
        // When the room id is null or empty, or the context is null, nothing is sent and the
        // subscriber is never called back.
        if (!mRoomId.isNullOrEmpty() && context != null) {
            OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<RoomBackGroundEntity>() {
                override fun onParseData(jsonObject: JSONObject): RoomBackGroundEntity? {
                    return RoomBackGroundEntity(jsonObject)
                }

                override fun onRequestSuccess(t: RoomBackGroundEntity) {
                    mSubscriber?.onGetBackgroundSucceed(t.backgrounds) //获取到房间可选背景
                }

                // The error code and message are ignored, so the subscriber cannot tell this
                // fallback list from a server list.
                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    //拿不到接口的情况下本地获取
                    val localBackgrounds = ArrayList<RoomBackGroundInfoEntity>()
                    RoomConfig.RoomBackground.values().forEach {
                        localBackgrounds.add(RoomBackGroundInfoEntity(it.id, it.drawableRes))
                    }
                    mSubscriber?.onGetBackgroundSucceed(localBackgrounds)
                }
            })
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .interfaceName("/v2/api/room/backgrounds")
                    .param("roomId", mRoomId)
                    .param("roomType", "normal")
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue()
        }
    }

    /**
     * Returns the id given to `init` until a change request succeeds.
     */
    override fun provideSelectingBackgroundId(): Int = mSelectingBackgroundId

    override fun subscribe(subscriber: ChangeRoomBackgroundContract.IModel.Subscriber): Subscription {
        mSubscriber = subscriber
        return ChangeRoomBackgroundModelSubscription(this, subscriber)
    }

    private class ChangeRoomBackgroundModelSubscription(model: ChangeRoomBackgroundModel,
                                                        private val s: ChangeRoomBackgroundContract.IModel.Subscriber) : Subscription {

        /**
         * Holding the model weakly lets it be collected; once it is gone, `isUnsubscribed` reports
         * true and `unsubscribe` does nothing.
         */
        private val mModelReference = WeakReference(model)

        /**
         * Also true once a later `subscribe` call has replaced this handle's subscriber.
         */
        override fun isUnsubscribed(): Boolean = s != mModelReference.get()?.mSubscriber

        override fun unsubscribe() {
            val obj: ChangeRoomBackgroundModel = mModelReference.get() ?: return
            // This check keeps an old handle from removing a newer subscriber.
            if (obj.mSubscriber == s) {
                obj.mSubscriber = null
            }
        }

    }

    override fun init(roomId: String?, selectingBackgroundId: Int) {
        mRoomId = roomId
        mSelectingBackgroundId = selectingBackgroundId
    }

    override fun requestChangeRoomBackground(context: Context?, background: Int) {
        // Unlike the list request, an empty room id passes this check.
        if (mRoomId == null || context == null || background == -1) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                // The stored selection changes only after the server accepts, so later reads of
                // `provideSelectingBackgroundId` return the confirmed id.
                mSelectingBackgroundId = background
                mSubscriber?.onRequestChangeRoomBackgroundSucceed(background)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestChangeRoomBackgroundFailed(errno, errMsg)
            }
        })
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .interfaceName("/api/rooms")
                .param("roomId", mRoomId)
                .param("background", background.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

}
