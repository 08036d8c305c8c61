/*
 * Drives repeated match attempts until a room is entered. When the view is created, it subscribes
 * to the model and posts a main-thread message that fires the first request after 2 seconds. Each
 * failure or empty room id schedules another request so that attempts start about 15 seconds
 * apart. A returned room id is entered as a voice chat room, and the screen finishes instead when
 * the app is already busy with a room. release, run on back press or view destruction, drops the
 * subscription and all pending messages, which ends the loop.
 */
package com.pelnoren.chunk.game.sharkbite.activity.match

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

import java.lang.ref.WeakReference

class SharkBiteMatchPresenter : SharkBiteMatchContract.IPresenter() {

    override fun onIViewCreated() {
        _requestSubscription = mModel.subscribeRequest(_requestSubscriber)

        val handler = InnerHandler(this)
        handler.sendEmptyMessageDelayed(-1, 2000)
        _innerHandler = handler
    }

    override fun onIViewDestroyed() {
        release()
    }

    override fun processBackClicked() {
        release()
        mView.onReceivedFinishInstructions()
    }

    private fun processTimeMatched() {
        // Without an activity no request is sent and nothing is rescheduled, so matching stops
        // here.
        val c = mView.provideFragmentAct() ?: return
        _preRequestTime = System.currentTimeMillis()
        mModel.requestMatchSharkBite(c)
    }

    internal fun processMatchSucceed(roomId : String) {
        val appStatusConfig = BaseApplication.getAppStatusConfig()
        if (null != appStatusConfig) {
            // Finishes instead of entering when a room type is already set, a room request is in
            // flight, or doHyperLink(null) returns false. With no status config the check is
            // skipped.
            if (null != appStatusConfig.getCurrentRoomType() || !appStatusConfig.isNotRequestingAnyRoom() || !appStatusConfig.doHyperLink(null)) {
                mView.onReceivedFinishInstructions()
                return
            }
        }
        val activity = mView.provideFragmentAct() ?: return
        val config = EnterRoomConfig.Builder(roomId, RoomConfig.RoomTypeEnum.VoiceChat).source("quickJoin").build()
        val enterRoomUtils = EnterRoomUtils(activity)
        enterRoomUtils.enterRoom(config, object : EnterRoomUtils.IEnterRoomListener {
            override fun onSuccess(roomId: String?, roomType: RoomConfig.RoomTypeEnum?) {
                mView.onReceivedFinishInstructions()
            }

            override fun onFailed(errno: Int, errMsg: String?, roomId: String?) {
                processMatchFailed()
            }

        })
    }

    internal fun processMatchFailed() {
        val appStatusConfig = BaseApplication.getAppStatusConfig()
        if (null != appStatusConfig) {
            if (null != appStatusConfig.getCurrentRoomType() || !appStatusConfig.isNotRequestingAnyRoom() || !appStatusConfig.doHyperLink(null)) {
                mView.onReceivedFinishInstructions()
                return
            }
        }
        // Spaces attempts 15 seconds from the start of the last request. A failure 4000 ms after
        // the request waits 11000 ms, while one after 20000 ms gives -5000, which is clamped to 0
        // for an immediate retry.
        val nextTime = 15 * 1000 - (System.currentTimeMillis() - _preRequestTime)
        val currentTime = if (nextTime < 0) {
            0L
        } else {
            nextTime
        }
        // After release the handler is null, so a late failure schedules nothing.
        val innerHandler = _innerHandler
        innerHandler?.sendEmptyMessageDelayed(-1, currentTime)
    }

    private fun release() {
        _requestSubscription?.unsubscribe()
        _requestSubscription = null

        _innerHandler?.removeCallbacksAndMessages(null)
        _innerHandler = null
    }

    private var _innerHandler : InnerHandler? = null

    private var _requestSubscription : Subscription? = null

    private var _preRequestTime : Long = -1

    private val _requestSubscriber : SharkBiteMatchContract.IModel.RequestSubscriber by lazy { object : SharkBiteMatchContract.IModel.RequestSubscriber {
        override fun onRequestMatchSharkBiteRoomSucceed(roomId: String) {
            if (roomId.isNotEmpty()) {
                processMatchSucceed(roomId)
            } else {
                processMatchFailed()
            }
        }

        override fun onRequestMatchSharkBiteRoomFailed(errno: Int, errMsg: String?) {
            processMatchFailed()
        }
    } }

    /**
     * Holds the presenter weakly so that a queued message does not keep it alive. If the presenter
     * has been collected, the message does nothing.
     */
    private class InnerHandler(p : SharkBiteMatchPresenter) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            _presenterRef.get()?.processTimeMatched()
        }

        private val _presenterRef : WeakReference<SharkBiteMatchPresenter> = WeakReference(p)
    }
}
