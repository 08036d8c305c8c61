/*
 * Drives the audio side of the carousel hall: it holds audio focus, switches the shared
 * AudioEngine into a pull mode for an address, and relays stream connection changes to
 * subscribers. init runs first; it requests focus and, if refused, starts a daemon loop that
 * retries every second until the focus listener reports a gain. refresh selects the lobby and
 * address, and startPull registers the stream listener whose status callbacks fan out to the
 * subscriber queue. leaveRoom stops the engine stream and detaches that listener, while release
 * drops lobby state, notifies the init listener and gives up focus.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall.module

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import com.pelnoren.audioengine.AudioEngine
import com.pelnoren.audioengine.NativeProcessManager
import com.pelnoren.chunk.app.tools.audio.AudioFocusComponent
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.thread.DaemonLoopThread
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouseAudioModuleSubscriber
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

class FlashCarouselAudioModule(private var TAG: String?, private var DEBUG: Boolean, context: Context) {

    /**
     * 初始化接口
     */
    interface InitialListener {
        fun onInitialFailed()

        fun onInitialSucceed()

        fun onInitialRepeat()

        fun onReleased()
    }

    /**
     * 订阅音频变化
     */
    private inner class AudioSubscriptionImpl(
        module: FlashCarouselAudioModule,
        subscriber: FlashCarouseAudioModuleSubscriber?
    ) :
        SubscriptionImpl<FlashCarouselAudioModule, FlashCarouseAudioModuleSubscriber>(module, subscriber) {

        /**
         * A subscription counts as cancelled once its subscriber is no longer in the module's
         * queue, so removal by any route marks it unsubscribed.
         */
        override fun isUnsubscribed(
            observer: FlashCarouselAudioModule,
            subscriber: FlashCarouseAudioModuleSubscriber
        ): Boolean {
            return !observer.mSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: FlashCarouselAudioModule,
            subscriber: FlashCarouseAudioModuleSubscriber
        ) {
            observer.mSubscribers.remove(subscriber)
        }

    }


    private var mLooperReference: WeakReference<Looper>? = null
    /**
     * LinkedBlockingQueue iterators are weakly consistent, so subscribers can be added or removed
     * while the status callback iterates, without a ConcurrentModificationException.
     */
    private val mSubscribers = LinkedBlockingQueue<FlashCarouseAudioModuleSubscriber?>()
    private var mInitialListener: InitialListener? = null
    private var mCurrentTag: String? = null
    private var mContextReference: WeakReference<Context>? = null
    private var mUserId: Int = 0
    private var lobbyId: String? = null

    /**
     * 流模块状态监听器
     */
    private val mAudioEngineStreamNotifyListener:
            NativeProcessManager.StreamNotifyListener = object : NativeProcessManager.StreamNotifyListener {

        override fun streamPlayerNotify(roomId: Int, userId: Int, state: Int) {}

        override fun streamMicChangedNotify(roomId: Int, state: Int) {}

        override fun streamMsgNotify(msg: Array<ByteArray>?) {}

        override fun streamBufferDropNotify(
            type: NativeProcessManager.MCLiveStreamType?,
            dropCount: Int,
            totalCount: Int
        ) {}

        override fun streamRemotePushEndNotify(roomId: Int, mode: AudioEngine.MCLiveMode?) {}

        override fun streamInteractChangedNotify(roomId: Int, state: Int) {}

        override fun streamIPNotify(type: NativeProcessManager.MCLiveStreamType?, ip: String?, port: Int) {}

        override fun streamChatNotify(roomId: Int, isOpen: Boolean, isMute: Boolean) {}

        override fun streamSingerChangedNotify(roomId: Int, userId: Int, singerId: Int, state: Int) {}

        override fun streamDNSNotify(type: NativeProcessManager.MCLiveStreamType?, host: String?, address: String?) {}

        override fun streamInfoNotify(roomId: Int, userId: Int, type: Int, value: Int) {}

        override fun streamGuessPlayerNotify(roomId: Int, isOpen: Boolean, isMute: Boolean) {}

        override fun streamDuetInfoNotify(roomId: Int, userId: Int, singerId: Int, isTheme: Boolean, mode: Int, state: Int) {}

        // Connecting is reported as a disconnect only after a success since the last startPull;
        // ConnectFail always is. Example: Connecting is ignored, then ConnectSuccess sets the flag
        // and calls onAudioStreamReconnected, then a later Connecting calls
        // onAudioStreamDisconnected.
        override fun streamStatusNotify(type: NativeProcessManager.MCLiveStreamType?, status: NativeProcessManager.MCLiveStreamStatus?, error: Int) {
            val isConnectedSuccess =
                status == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectSuccess
            val isConnectedNotify =
                (status == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnecting && hasRtmpDoneFirstConnect)
                        || status == NativeProcessManager.MCLiveStreamStatus.MCLiveStreamStatusConnectFail
            if (isConnectedSuccess) {
                hasRtmpDoneFirstConnect = true
            }
            if (isConnectedSuccess || isConnectedNotify) {
                val iterator = mSubscribers.iterator()
                while (iterator.hasNext()) {
                    val subscriber = iterator.next()
                    // Any null entry is dropped here while iterating.
                    if (subscriber == null) {
                        iterator.remove()
                        continue
                    }
                    if (isConnectedSuccess) {
                        subscriber.onAudioStreamReconnected()
                    } else {
                        subscriber.onAudioStreamDisconnected()
                    }
                }
            }
        }
    }

    /**
     * 轮询请求音频焦点的守护线程
     */
    private val mDaemonLoopThread: DaemonLoopThread = DaemonLoopThread("pa-audio-daemon")

    /**
     * 音频焦点模块
     */
    private val mAudioFocusComponent: AudioFocusComponent = AudioFocusComponent.create(context,
        object : AudioFocusComponent.AudioFocusListener {

            override fun onAudioFocusGain(temporary: Boolean, mayDuck: Boolean) {
                // Once focus is gained the retry loop is no longer needed; it is stopped with the
                // same Runnable reference created in init.
                mDaemonLoopThread.stop(mDelayRequestAudioFocusLoopTask)
            }

            override fun onAudioFocusLoss(temporary: Boolean, canDuck: Boolean) {}

        })

    /**
     * 延迟获取audio Focus任务
     */
    private var mDelayRequestAudioFocusLoopTask: Runnable? = null
    private val mLoopInterval: Long = 1000
    /**
     * Cleared by startPull and set on the first ConnectSuccess; it decides whether Connecting
     * counts as a disconnect.
     */
    private var hasRtmpDoneFirstConnect: Boolean = false
    private var pullAdder: String? = null

    /**
     * 组件初始化
     */
    fun init(context: Context?, looper: Looper?, userId: Int, initialListener: InitialListener?) {
        // mCurrentTag marks the module as initialised; release does not clear it, so after one
        // successful init every later call reports onInitialRepeat.
        if (mCurrentTag != null) {
            LogUtil.d(
                TAG,
                "init audio module failed. it is initialed before."
            )
            initialListener?.onInitialRepeat()
            return
        }
        // A missing context or looper leaves mCurrentTag null, so init can be tried again after
        // the failure callback.
        if (context == null || looper == null) {
            release()
            initialListener?.onInitialFailed()
            return
        }
        mCurrentTag = TimeFormat.getServerTimeMillisByLocal().toString()
        mUserId = userId
        mContextReference = WeakReference(context)
        mLooperReference = WeakReference(looper)
        mInitialListener = initialListener
        // If focus is granted at once, no retry task is created and the field stays null.
        if (mAudioFocusComponent.request()) {
            mDelayRequestAudioFocusLoopTask = null
        } else {
            mDelayRequestAudioFocusLoopTask = Runnable {
                val audioManager: AudioManager = mAudioFocusComponent.audioManager
                // Retries only while the audio mode is MODE_NORMAL, so no request is made during a
                // call or other communication mode; the task runs every mLoopInterval ms.
                if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
                    mAudioFocusComponent.request()
                }
            }
            mDaemonLoopThread.start(mDelayRequestAudioFocusLoopTask, mLoopInterval)
        }
        // Reported even when focus is still pending on the retry loop.
        initialListener?.onInitialSucceed()
    }

    fun subscribeAudioStatus(subscriber: FlashCarouseAudioModuleSubscriber?): Subscription {
        // Null subscribers are not queued but still get a Subscription object.
        subscriber?.let { mSubscribers.offer(it) }
        return AudioSubscriptionImpl(this, subscriber)
    }

    fun refresh(lobbyId: String?, pullAdder: String?) {
        // The engine is reset to no live mode only when the lobby or address changed; startPull
        // runs on every call, so the same values re-enter the pull mode without that reset.
        if (this.lobbyId != lobbyId || this.pullAdder != pullAdder) {
            AudioEngine.instance().changeLiveModeToNone(this)
            StreamManager.ins().changeStreamStatus(0)
            this.lobbyId = lobbyId
            this.pullAdder = pullAdder
        }
        startPull()
    }

    private fun startPull() {
        hasRtmpDoneFirstConnect = false
        // With a null address nothing is pulled and the stream listener is not registered, leaving
        // the engine in whatever mode refresh left it.
        pullAdder?.run {
            AudioEngine.instance().changeLiveModeToFastDuetPlay(this@FlashCarouselAudioModule, this)
            StreamManager.ins().changeStreamStatus(18)
            NativeProcessManager.getInstance()
                .setStreamNotifyListener(mAudioEngineStreamNotifyListener)
        }
    }

    fun setMute(mute: Boolean) {
        AudioEngine.instance().playEngine().setMute(mute)
    }

    /**
     * Clearing lobby and address makes the next refresh with real values count as a change; the
     * engine mode and stream listener are left for leaveRoom to reset.
     */
    fun release() {
        lobbyId = null
        pullAdder = null
        mInitialListener?.run {
            onReleased()
        }
        mInitialListener = null
        mAudioFocusComponent.abandon()
        mDaemonLoopThread.stop(mDelayRequestAudioFocusLoopTask)
    }

    fun leaveRoom() {
        // Detaching the listener here stops status callbacks from reaching subscribers after
        // leaving.
        AudioEngine.instance().changeLiveModeToNone(this)
        StreamManager.ins().changeStreamStatus(0)
        NativeProcessManager.getInstance()
            .setStreamNotifyListener(null)
    }
}
