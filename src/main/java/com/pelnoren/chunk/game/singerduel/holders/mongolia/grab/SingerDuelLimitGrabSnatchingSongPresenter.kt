/*
 * Connects the grab card's view to the model. When the view is created, it either dismisses the
 * card at once if the finish time has passed, or it vibrates, subscribes and starts the model
 * countdown from the card's times. Subscriber callbacks turn the model's millisecond values into
 * view events: a whole-second prepare countdown, a single grab-start signal, then progress ticks.
 * Selections are refused before the start time, and finishing a selection schedules a dismiss one
 * second later through the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.grab.SingerDuelLimitGrabSnatchingSongContract.IModel.SelectSongSubscriber

class SingerDuelLimitGrabSnatchingSongPresenter(val selectingSong: CardProcessParams.SelectingSong)
    : SingerDuelLimitGrabSnatchingSongContract.IPresenter() {

    private var mSubscription: Subscription? = null
    private var roomId: String? = null
    private var playId: String? = null
    private var pipelineId: Int? = null
    private var isStartGrab = false
    /**
     * It starts at -1 so that the first prepare-countdown value always differs from it and is
     * always reported.
     */
    private var readyCountDownTime = -1// 记录当前倒数准备时间
    private var finishDisplayTimeMillis: Long = 0

    /**
     * 消失
     */
    private val mDismissRunnable = Runnable {
        mView.onReceivedFinishInstructions()
    }

    private val mSelectSongSubscriber: SelectSongSubscriber = object : SelectSongSubscriber {
        override fun onReceivedCountDownFinish() {
            mView.onReceivedCountDownFinish()
        }

        override fun onReceivedStartCountDown(progress: Long, total: Long) {
            mView.onReceivedStartCountDown(progress, total)
        }

        override fun onReceivedCountDownProgress(readyTime: Long, progress: Long) {
            // readyTime is the start time minus now, so a positive value means grabbing has not
            // opened yet.
            if (readyTime > 0) {
                isStartGrab = false
                val second = readyTime / 1000
                // Partial seconds are rounded up. For example, 2300 gives second=2 with remainder
                // 300, so useTime=3, while 2000 gives 2.
                val useTime = if ((readyTime % 1000).toInt() > 0) second.toInt() + 1 else second.toInt()
                // The view is told only when the displayed second changes, not on every 33 ms
                // tick.
                if (readyCountDownTime != useTime) {
                    readyCountDownTime = useTime
                    mView.onReceivedSelectSongPrepareCountDown(useTime)
                }
            } else {
                // The flag lets onReceivedGrabStart fire once per opening. A positive readyTime
                // clears the flag again.
                if (!isStartGrab) {
                    isStartGrab = true
                    mView.onReceivedGrabStart()
                }
                mView.onReceivedCountDownProgress(progress)
            }
        }

        override fun onSelectSongSuccess(snippetId: Int) {
            mView.onSelectSongSuccess(snippetId)
        }

        override fun onSelectSongFail(errno: Int, errMsg: String?) {
            // A failure with an empty message produces no view event.
            if (!TextUtils.isEmpty(errMsg)) {
                mView.onReceivedToastNotify(errMsg)
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent != null) {
            roomId = intent.getStringExtra("room_id")
            playId = intent.getStringExtra("play_id")
            // This defaults to 0 when the extra is missing, so pipelineId is not null once an
            // intent has been received.
            pipelineId = intent.getIntExtra("pipelineId", 0)
        }
    }

    override fun onSelectSong(snippetId: Int): Boolean {
        // Before selectingSong.startTimeMillis, the method returns false and sends no request.
        if (SingerDuelConfig.Time.provideCurrentTimeMillis() < selectingSong.startTimeMillis) return false
        mModel.requestSelectSong(mView.provideFragmentAct() as Context, roomId, playId, pipelineId, snippetId)
        return true
    }

    override fun onSelectSongFinish() {
        // Cancelling first means repeated calls leave only one pending dismiss, due 1000 ms after
        // the latest call.
        mModel.requestCancelDelayTask(mDismissRunnable)
        mModel.requestPostDelayTask(mDismissRunnable, 1000)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        finishDisplayTimeMillis = selectingSong.finishTimeMillis
        val serverTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
        if (serverTimeMillis >= finishDisplayTimeMillis) {
            // In this case no subscription is made and the model countdown never starts.
            mDismissRunnable.run()
        } else {
            VibratorHelper.vibratorOneshot(mView.provideFragmentAct() as Activity, SingerDuelConfig.Game.SHORT_VIBRATE_200_MILLS)
            mSubscription = mModel.subscribeSelectSong(mSelectSongSubscriber)
            // This is called after subscribing, so the model has a subscriber when its first
            // countdown callback arrives.
            mModel.initData(selectingSong.startTimeMillis, finishDisplayTimeMillis, serverTimeMillis)
            mView.onReceivedRefreshData()
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // The subscription is dropped before release, so no further model callbacks reach the
        // view.
        mSubscription?.unsubscribe()
        mSubscription = null
        mModel.release()
    }
}
