/*
 * Tracks the remaining prepare time of an auto-start countdown from the room console's game and
 * hands each whole-second change to one status subscriber on the main thread. init first calls
 * release, then stores the console and binds the message sender to a new InnerHandler. When the
 * game is set to auto start, init also subscribes a countdown listener, which rounds milliseconds
 * to seconds and sends a message only when that second value changes. The handler reads the stored
 * seconds field when the message is handled, so the subscriber gets the value current at that
 * moment. release resets both second fields to -1 and drops the countdown subscription.
 */
package com.pelnoren.chunk.game.sharkbite.holder.waiting

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.holder.waiting.SharkBiteWaitingConstruct.IModel.StatusSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteAutoStartGameSubscriber
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference

class SharkBiteWaitingModel : SharkBiteWaitingConstruct.IModel {


    private var _console: VoiceChatRoomConsole? = null

    /**
     * Created on first use; init binds it to a fresh InnerHandler and release is called on it at
     * the start of every init.
     */
    private val _messageSender: MessageSender by lazy { MessageSender() }
    private var _statusSubscriber: StatusSubscriber? = null

    // 自动开始游戏自己的准备超时剩余时间
    // -1代表此字段无效
    private var _autoStartGamePrepareRemainTimeSeconds = -1

    // 自动开始游戏什么时候开始游戏
    // -1代表此字段无效
    private var _autoStartGameWillStartTimeSeconds = -1

    // 自动开始游戏（准备）倒计时监听器
    private var _autoStartGameSubscriber: SharkBiteAutoStartGameSubscriber? = null
    /**
     * release unsubscribes this handle, which is why init calls release first: a second init would
     * otherwise leave the earlier countdown listener attached.
     */
    private var _autoStartGameSubscription: Subscription? = null


    override fun init(roomConsole: VoiceChatRoomConsole?) {
        // Resets the seconds fields and detaches any earlier listener before the new console is
        // applied.
        release()

        _console = roomConsole
        // The handler holds only a weak reference to this model, so the model can be collected
        // while the handler is still alive.
        _messageSender.initial(InnerHandler(this))

        roomConsole?.sharkBiteGame()?.also {
            // Only auto-start games get a countdown listener; otherwise the prepare time stays -1,
            // and the notice sent by subscribeStatus reports -1.
            if (it.isAutoStartGame()) {
                val subscriber = object: SharkBiteAutoStartGameSubscriber {
                    override fun onAutoStartTimeCountdown(remainTimeMillis: Long) {
                        // Rounds half up: 2499 ms gives 2.499 + 0.5 = 2.999, truncated to 2; 2500
                        // ms gives 3.0, which is 3.
                        val remainTimeSeconds = remainTimeMillis.div(1000F).plus(0.5F).toInt()
                        // Several ticks inside the same rounded second send nothing, so the
                        // subscriber hears about each second value once.
                        if (_autoStartGamePrepareRemainTimeSeconds != remainTimeSeconds) {
                            _autoStartGamePrepareRemainTimeSeconds = remainTimeSeconds
                            _messageSender.sWithoutMultiply(InnerHandler.MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED)
                        }
                    }
                }
                _autoStartGameSubscription = it.subscribeAutoStartGame(subscriber)
                _autoStartGameSubscriber = subscriber
            }
        }
    }


    override fun release() {
        // -1 marks both fields as invalid until a countdown tick sets them again.
        _autoStartGamePrepareRemainTimeSeconds = -1
        _autoStartGameWillStartTimeSeconds = -1
        _autoStartGameSubscription?.unsubscribe()
        _autoStartGameSubscription = null
        _autoStartGameSubscriber = null

        _messageSender.release()
    }


    /**
     * Only one subscriber is kept; a new call replaces the previous one without telling it, and
     * passing null clears it.
     */
    override fun subscribeStatus(subscriber: StatusSubscriber?): Subscription {
        _statusSubscriber = subscriber
        if (null != subscriber) {
            // Sends the current value right away so a new subscriber does not wait for the next
            // second change.
            _messageSender.sWithoutMultiply(InnerHandler.MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED)
        }
        // The returned subscription remembers this subscriber, so a later replacement can be
        // detected.
        return WaitingButtonStatusSubscription(this, subscriber)
    }


    /**
     * 手动同步服务端游戏资源下载状态
     */
    override fun requestSyncDownloadStatus(context: Context?, roomId: String?) {
        // No request is sent without a context or a non-empty roomId.
        if (null == context) return
        if (roomId.isNullOrEmpty()) return
        // Sends roomId as a POST parameter to the prepared-resource endpoint; the result goes to a
        // SimpleCallback, and nothing in this model is updated from it.
        OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName("/v3/api/sharkbite/resource/prepared")
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }


    private class WaitingButtonStatusSubscription(observer: SharkBiteWaitingModel,
                                                  subscriber: StatusSubscriber?)
        : SubscriptionImpl<SharkBiteWaitingModel, StatusSubscriber>(observer, subscriber) {

        /**
         * Counts as unsubscribed once the model holds a different subscriber, for example after a
         * later subscribeStatus call or after unsubscribe set the field to null.
         */
        override fun isUnsubscribed(observer: SharkBiteWaitingModel,
                                    subscriber: StatusSubscriber): Boolean =
            observer._statusSubscriber != subscriber

        override fun unsubscribe(observer: SharkBiteWaitingModel,
                                 subscriber: StatusSubscriber) {
            observer._statusSubscriber = null
        }
    }


    /**
     * Bound to the main looper, so subscriber callbacks run on the main thread whatever thread the
     * countdown tick came from.
     */
    private class InnerHandler(model: SharkBiteWaitingModel) : Handler(Looper.getMainLooper()) {

        companion object {
            const val MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED = 1
        }


        private val _modelRef: WeakReference<SharkBiteWaitingModel>

        init {
            _modelRef = WeakReference(model)
        }

        override fun handleMessage(msg: Message) {
            // Messages that arrive after the model has been collected are dropped.
            val model = _modelRef.get() ?: return

            when {
                MSG_AUTO_START_GAME_SELF_PREPARE_TIMEOUT_CHANGED == msg.what -> {
                    // Reads the field at handling time, not at send time, so a later tick's value
                    // is what the subscriber sees.
                    model._statusSubscriber?.onAutoStartGamePrepareTimeoutChanged(model._autoStartGamePrepareRemainTimeSeconds)
                }
            }
        }
    }
}
