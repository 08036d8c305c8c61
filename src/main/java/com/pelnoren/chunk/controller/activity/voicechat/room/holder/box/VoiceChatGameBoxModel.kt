/*
 * Connects the room console's game-box and room modules to presenter-side subscribers and sends
 * the game-box HTTP requests. Module callbacks pack their arguments into pooled arrays or int
 * flags and hand them, with a message code, to the MessageSender. InnerHandler turns those codes
 * back into calls on the stored subscribers on the main looper. init gives the sender its handler.
 * Each subscribe call stores one subscriber and registers an inner subscriber with the console.
 * The returned Subscription clears both.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.box

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxContract.IModel.VoiceChatGameBoxRoomSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxContract.IModel.VoiceChatGameBoxSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.GameBoxModule
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Holds at most one subscriber of each kind, so a later subscribe call replaces the earlier one.
 */
class VoiceChatGameBoxModel(private val mVoiceChatRoomConsole: VoiceChatRoomConsole) : VoiceChatGameBoxContract.IModel {
    private val mMessageSender = MessageSender()
    /**
     * Pool of Object arrays handed out by size, used to carry several callback arguments inside
     * one message object.
     */
    private val mObjectArrayProvider = ObjectArrayRecycleMapPool()

    /**
     * Every caller writes each slot of the returned array before passing it on, so leftover
     * contents from an earlier use are never read.
     */
    internal fun provideParamsArray(size: Int): Array<Any?> {
        return mObjectArrayProvider.provide(size)
    }

    /**
     * Accepts null so handleMessage can pass msg.obj straight through even when the message
     * carried no array.
     */
    internal fun recycleParamsArray(params: Array<Any?>?) {
        if (params != null) {
            mObjectArrayProvider.recycle(params)
        }
    }

    /**
     * Bound to the main looper, so every subscriber callback from this handler runs on the main
     * thread.
     */
    internal class InnerHandler(model: VoiceChatGameBoxModel) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MSG_GAME_BOX_PANEL_OPEN = 1
            const val MSG_GAME_BOX_PANEL_CLOSE = 2
            const val MSG_GAME_BOX_PANEL_CHANGE = 3
            const val MSG_SELF_ADMIN_STATE_CHANGED = 4
        }

        /**
         * Held weakly so a pending message does not keep the model alive; once the model is
         * collected, messages are dropped.
         */
        private val mModelReference: WeakReference<VoiceChatGameBoxModel>

        init {
            mModelReference = WeakReference(model)
        }

        override fun handleMessage(msg: Message) {
            val model = mModelReference.get() ?: return
            when (msg.what) {
                MSG_GAME_BOX_PANEL_OPEN -> {
                    // Two-slot array filled by onGameBoxPanelOpen: [notice, userId].
                    val objs = msg.obj as Array<Any?>?
                    val subscriber = model.mGameBoxSubscriber
                    if (subscriber != null) {
                        // The subject-state callback fires even when the array is missing or has
                        // the wrong size; only the panel-open call depends on the size check.
                        subscriber.onReceivedShowVoiceChatSubjectState()
                        if (objs?.size == 2) {
                            subscriber.onReceivedGameBoxPanelOpen(objs[0] as MultiLanguageString?, objs[1] as Int)
                        }
                    }
                }
                MSG_GAME_BOX_PANEL_CLOSE -> {
                    // Close carries the notice itself rather than an array, so nothing is recycled
                    // here.
                    val objs = msg.obj as MultiLanguageString?
                    val subscriber = model.mGameBoxSubscriber
                    if (subscriber != null) {
                        subscriber.onReceivedShowVoiceChatSubjectState()
                        subscriber.onReceivedGameBoxPanelClose(objs)
                    }
                }
                MSG_GAME_BOX_PANEL_CHANGE -> {
                    // Three-slot array filled by onGameBoxPanelChange: [panel entity, change tags,
                    // notice].
                    val objs = msg.obj as Array<Any?>?
                    val subscriber = model.mGameBoxSubscriber
                    if (subscriber != null) {
                        subscriber.onReceivedShowVoiceChatSubjectState()
                        if (objs?.size == 3) {
                            subscriber.onReceivedGameBoxPanelChange(objs[0] as VoiceChatRoomGameBoxPanelEntity?, objs[1] as Array<String>?, objs[2] as MultiLanguageString?)
                        }
                    }
                    // Runs whether or not a subscriber is set, so the array always returns to the
                    // pool; it must not be read after this.
                    model.recycleParamsArray(objs)
                }
                // arg1 and arg2 carry the previous and new admin flags as 1 or 0. For example,
                // losing admin arrives as arg1=1, arg2=0 and is delivered as (true, false).
                MSG_SELF_ADMIN_STATE_CHANGED -> {
                    val subscriber = model.mRoomSubscriber
                        ?: return
                    subscriber.onSelfAdminStateChanged(msg.arg1 == 1, msg.arg2 == 1)
                }
            }
        }
    }

    /**
     * Set by subscribe and cleared by the matching Subscription; read by InnerHandler and by the
     * request callbacks.
     */
    internal var mGameBoxSubscriber: VoiceChatGameBoxSubscriber? = null
    internal var mRoomSubscriber: VoiceChatGameBoxRoomSubscriber? = null

    override fun init() {
        // Each call creates a new InnerHandler that refers back to this model and gives it to the
        // sender.
        mMessageSender.initial(InnerHandler(this))
    }

    override fun release() {
        mMessageSender.release()
    }

    override fun provideConsole(): VoiceChatRoomConsole {
        return mVoiceChatRoomConsole
    }

    /**
     * 请求游戏盒子
     */
    override fun onRequestGameBox(context: Context?) {
        if (context == null) {
            return
        }
        // Without a room id no request is sent and no subscriber callback fires.
        val roomId = mVoiceChatRoomConsole.room().provideRoomId() ?: return
        // Success and failure go only to the game-box subscriber set at the time of the response;
        // if none is set, the result is dropped.
        val builder = OwnRequest.OwnRequestBuilder<VoiceChatRoomGameBoxPanelEntity>(context, object : OwnRequest.OwnRequestCallback<VoiceChatRoomGameBoxPanelEntity>() {
            override fun onRequestSuccess(response: VoiceChatRoomGameBoxPanelEntity) {
                val subscriber = mGameBoxSubscriber ?: return
                subscriber.onReceivedGameBoxSuccess(response)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                val subscriber = mGameBoxSubscriber ?: return
                subscriber.onReceivedGameBoxFail(errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): VoiceChatRoomGameBoxPanelEntity? {
                // A null body parses to null; otherwise the entity is built from the JSON object.
                return if (jsonObject == null) null else VoiceChatRoomGameBoxPanelEntity(jsonObject)
            }

        })
        // GET with no loading indicator, sending the room id as the only parameter.
        builder.interfaceName("/v3/api/gamebox/app/panel")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .buildOwn().enqueue()
    }

    /**
     * 请求关闭游戏盒子
     */
    override fun onRequestGameBoxClose(context: Context?) {
        if (context == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId() ?: return
        // IgnoreCallback means the outcome of this request is not reported to any subscriber.
        val builder = OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
        // DELETE with the default loading indicator, keyed by room id.
        builder.interfaceName("/v3/api/gamebox")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .buildOwn().enqueue()
    }

    /**
     * 请求清除游戏盒子
     */
    override fun onRequestGameBoxClear(context: Context?) {
        if (context == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId() ?: return
        val builder = OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
        // PATCH with the default loading indicator, keyed by room id.
        builder.interfaceName("/v3/api/gamebox/panel/clear")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .buildOwn().enqueue()
    }

    /**
     * Console-side registrations, kept so the returned Subscriptions can unregister them.
     */
    internal var mGameBoxSubscription: Subscription? = null
    internal var mInnerRoomSubscription: Subscription? = null
    /**
     * Registered with the console's game-box module. Each callback packs its arguments and hands
     * them to the sender with a message code instead of calling the subscriber directly.
     */
    internal var mInnerGameBoxSubscriber: GameBoxModule.GameBoxRoomModuleSubscriber = object : GameBoxModule.GameBoxRoomModuleSubscriber {

        override fun onGameBoxPanelOpen(notice: MultiLanguageString?, userId: Int) {
            // Pooled array, e.g. notice N and user 42 become [N, 42], read back as objs[0] and
            // objs[1] as Int.
            val objs = provideParamsArray(2)
            objs[0] = notice
            objs[1] = userId
            mMessageSender.s(InnerHandler.MSG_GAME_BOX_PANEL_OPEN, objs)
        }

        override fun onGameBoxPanelClose(notice: MultiLanguageString?) {
            // A single value needs no pooled array.
            mMessageSender.s(InnerHandler.MSG_GAME_BOX_PANEL_CLOSE, notice)
        }

        override fun onGameBoxPanelChange(gameBox: VoiceChatRoomGameBoxPanelEntity?, changeTag: Array<String>?, notice: MultiLanguageString?) {
            val objs = provideParamsArray(3)
            objs[0] = gameBox
            objs[1] = changeTag
            objs[2] = notice
            mMessageSender.s(InnerHandler.MSG_GAME_BOX_PANEL_CHANGE, objs)
        }
    }
    /**
     * Only the self-admin callback is overridden; the other callbacks keep the adapter's
     * behaviour, and isSubscribe is not forwarded.
     */
    private val mInnerRoomSubscriber: VoiceChatRoomModuleSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {
        override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
            // The two booleans travel as 1/0 in the int arguments, with no object attached.
            mMessageSender.s(InnerHandler.MSG_SELF_ADMIN_STATE_CHANGED, null, if (preIsAdmin) 1 else 0, if (postIsAdmin) 1 else 0)
        }
    }

    override fun subscribe(subscriber: VoiceChatGameBoxSubscriber): Subscription {
        // Replaces any stored subscriber and overwrites the stored console registration.
        mGameBoxSubscriber = subscriber
        mGameBoxSubscription = mVoiceChatRoomConsole.gameBox().subscribe(mInnerGameBoxSubscriber)
        return GameBoxSubscription(this, subscriber)
    }

    override fun subscribe(subscriber: VoiceChatGameBoxRoomSubscriber): Subscription {
        mRoomSubscriber = subscriber
        mInnerRoomSubscription = mVoiceChatRoomConsole.room().subscribe(mInnerRoomSubscriber)
        return RoomSubscription(this, subscriber)
    }

    /**
     * isUnsubscribed turns true once the model holds a different subscriber, so the Subscription
     * of a replaced subscriber counts as unsubscribed.
     */
    internal class GameBoxSubscription(observer: VoiceChatGameBoxModel, subscriber: VoiceChatGameBoxSubscriber) : SubscriptionImpl<VoiceChatGameBoxModel, VoiceChatGameBoxSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: VoiceChatGameBoxModel, subscriber: VoiceChatGameBoxSubscriber): Boolean {
            return observer.mGameBoxSubscriber != subscriber
        }

        override fun unsubscribe(observer: VoiceChatGameBoxModel, subscriber: VoiceChatGameBoxSubscriber) {
            // Clears the subscriber first so queued messages find none, then unregisters the inner
            // subscriber from the console.
            observer.mGameBoxSubscriber = null
            if (observer.mGameBoxSubscription != null) {
                observer.mGameBoxSubscription!!.unsubscribe()
            }
            observer.mGameBoxSubscription = null
        }
    }

    /**
     * Same pattern as GameBoxSubscription, applied to the admin-state subscriber and the room
     * module registration.
     */
    internal class RoomSubscription(observer: VoiceChatGameBoxModel, subscriber: VoiceChatGameBoxRoomSubscriber) : SubscriptionImpl<VoiceChatGameBoxModel, VoiceChatGameBoxRoomSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: VoiceChatGameBoxModel, subscriber: VoiceChatGameBoxRoomSubscriber): Boolean {
            return observer.mRoomSubscriber != subscriber
        }

        override fun unsubscribe(observer: VoiceChatGameBoxModel, subscriber: VoiceChatGameBoxRoomSubscriber) {
            observer.mRoomSubscriber = null
            if (observer.mInnerRoomSubscription != null) {
                observer.mInnerRoomSubscription!!.unsubscribe()
            }
            observer.mInnerRoomSubscription = null
        }
    }
}
