/*
 * Fetches the compere background-sound list, posts the user's collected sounds to the server, and
 * loads a single sound's resource on demand. requestBGS and requestSaveCollectBGS report through
 * mSubscriber. A result that arrives while no subscriber is set is therefore dropped without
 * notice, so subscribe should come before any request. Resource loads report to their own listener
 * instead. The nested subscription holds the model and the subscriber weakly. It clears
 * mSubscriber only while it still owns that subscriber, so an old subscription cannot detach a
 * newer one.
 */
package com.pelnoren.chunk.controller.activity.roomsub.compere

import android.content.Context
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSResponseEntity
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSModule
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

class EditRoomCompereBGSModel : EditRoomCompereBGSContract.IModel {


    /**
     * Only one subscriber at a time; a later subscribe replaces the earlier one, and the earlier
     * Subscription then reports true from isUnsubscribed.
     */
    private var mSubscriber: EditRoomCompereBGSContract.IModel.Subscriber? = null
    /**
     * One loader per model instance, so every resource load started through this model goes
     * through it.
     */
    private val mCompereBGSResources = RoomCompereBGSResources()
    /**接口绑定*/
    override fun subscribe(s: EditRoomCompereBGSContract.IModel.Subscriber): Subscription {
        mSubscriber = s
        return EditRoomCompereBGSModelSubscription(this, s)
    }

    /**请求背景音数据*/
    override fun requestBGS(context: Context, userId: Int) {
        // Both outcomes go to whichever subscriber is set when the callback fires, not the one set
        // when the request began. The errno, errMsg and fromNetwork values are dropped here.
        RoomCompereBGSModule.provideCompereBGS(userId, object : RoomCompereBGSModule.RoomCompereBGSModuleCallback {
            override fun onRequestRoomCompereBGSFailed(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestBGSFailed()
            }

            override fun onRequestRoomCompereBGSSucceed(fromNetwork: Boolean, response: CompereBGSResponseEntity) {
                mSubscriber?.onRequestBGSSucceed(response)
            }
        })
    }

    /**保存收藏的背景音*/
    override fun requestSaveCollectBGS(context: Context, userId: Int, bgs: ArrayList<CompereBGSEntity>) {
        // Builds one {classifyId, effectId} object per sound, in list order; an empty list is sent
        // as "[]".
        val array = JSONArray()
        bgs.forEach {
            val item = JSONObject().apply {
                put("classifyId", it.classifyId)
                put("effectId", it.effectId)
            }
            array.put(item)
        }
        // Sends the serialized array as the single "effects" parameter of a POST, queued with
        // enqueue so the result comes back through the callback below.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Any>() {
            override fun onRequestSuccess(t: Any) {
                mSubscriber?.onSaveCollectBGSSucceed()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // A null server message becomes an empty string, because the subscriber takes a
                // non-null String.
                mSubscriber?.onSaveCollectBGSFailed(errno, errMsg ?: "")
            }

            // The response body goes to RoomCompereBGSModule.syncRoomCompereBGSWhileUpdateCollect
            // together with the user id. The returned object carries no data, and onRequestSuccess
            // ignores it.
            override fun onParseData(jsonObject: JSONObject?): Any {
                jsonObject?.let {
                    RoomCompereBGSModule.syncRoomCompereBGSWhileUpdateCollect(userId, it)
                }
                return Any()
            }
        })
                .interfaceName("/api/user/sound/effects")
                .param("effects", array.toString())
                .httpMethodEnum(HttpMethodEnum.POST)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**按需加载背景音资源*/
    override fun requestLoadCompereBGSResource(bgs: CompereBGSEntity, l: RoomCompereBGSResources.ResourceLoadListener) {
        // The outcome goes to the given listener, not to mSubscriber, so these loads still report
        // while no subscriber is set.
        mCompereBGSResources.loadMoodResource(bgs, l)
    }

    /**订阅关系，弱引用持有数据层与回调*/
    private class EditRoomCompereBGSModelSubscription(model: EditRoomCompereBGSModel, subscriber: EditRoomCompereBGSContract.IModel.Subscriber) : Subscription {

        /**
         * Weak references mean that holding this subscription keeps neither the model nor the
         * subscriber alive.
         */
        private val _modelReference = WeakReference<EditRoomCompereBGSModel>(model)
        private val _subscriberReference = WeakReference<EditRoomCompereBGSContract.IModel.Subscriber>(subscriber)

        /**
         * Returns false only while both are still reachable and the model still holds this exact
         * subscriber.
         */
        override fun isUnsubscribed(): Boolean {
            val subscriber = _subscriberReference.get()
            if (subscriber != null) {
                val model = _modelReference.get()
                if (model != null) {
                    return model.mSubscriber != subscriber
                }
            }
            return true
        }

        /**
         * A stale subscription, whose subscriber has been replaced by a later subscribe, leaves
         * the newer subscriber in place. Once the subscriber reference is cleared, further calls
         * do nothing.
         */
        override fun unsubscribe() {
            val subscriber = _subscriberReference.get()
            if (subscriber != null) {
                val model = _modelReference.get()
                if (model != null && model.mSubscriber == subscriber) {
                    model.mSubscriber = null
                    _modelReference.clear()
                }
                // This is cleared whenever the subscriber was still reachable, so from then on
                // isUnsubscribed returns true.
                _subscriberReference.clear()
            }
        }
    }
}
