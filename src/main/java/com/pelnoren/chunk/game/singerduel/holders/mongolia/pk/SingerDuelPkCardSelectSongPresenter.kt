/*
 * Presenter for the song-selection card. It reads room and seat values from the intent, starts the
 * model's countdown when the view is created, and relays model events to the view. Dismissal
 * always goes through mDismissRunnable, which runs in three cases: immediately if the phase has
 * already finished at creation, on the SelectingSong timeout, or from the delay task posted after
 * a selection finishes. Subscriptions taken in onIViewCreated are dropped in onIViewDestroyed
 * before the model is released.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.pk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.pk.SingerDuelPkCardSelectSongContract as Contract

class SingerDuelPkCardSelectSongPresenter(val selectingSong: CardProcessParams.SelectingSong) : Contract.IPresenter() {
    private var roomId: String? = null
    private var playId: String? = null
    private var pipelineId: Int? = null
    private var team: Int = 0
    private var seatNo: Int = 0
    private var mSelectSongSubscription: Subscription? = null
    private var mSelectSongTimeOutSubscription: Subscription? = null
    /**
     * The finish time is copied from selectingSong at creation and compared with the config clock.
     */
    private var finishDisplayTimeMillis: Long = 0

    /**
     * A single shared instance is kept so that the cancel and post calls in onSelectSongFinish
     * both refer to the same runnable.
     */
    private val mDismissRunnable = Runnable { mView.onReceivedFinishInstructions() }

    private val mSelectSongSubscriber = object : Contract.IModel.SelectSongSubscriber {
        override fun onReceivedCountDownFinish() {
            mView.onReceivedCountDownFinish()
        }

        override fun onReceivedStartCountDown(progress: Long, total: Long) {
            mView.onReceivedStartCountDown(progress, total)
        }

        override fun onReceivedCountDownProgress(progress: Long) {
            mView.onReceivedCountDownProgress(progress)
        }

        override fun onSelectSongSuccess(snippetId: Int) {
            mView.onSelectSongSuccess(snippetId)
        }

        override fun onSelectSongFail(errno: Int, errMsg: String?) {
            // A null or empty error message shows nothing, and a failure causes no other reaction.
            if (!TextUtils.isEmpty(errMsg)) {
                mView.onReceivedToastNotify(errMsg)
            }
        }

    }

    private val mSelectSongTimeOutSubscriber = object : CardProcessParams.SelectingSong.SelectSongTimeoutSubscriber {
        override fun onSelectSongTimeout() {
            // The timeout can fire on any thread, so it compares loopers and goes through the
            // view's onPostToUi when it is off the main thread.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                mView.onPostToUi(Runnable { mDismissRunnable.run() })
            } else {
                mDismissRunnable.run()
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.run {
            roomId = intent.getStringExtra("room_id")
            playId = intent.getStringExtra("play_id")
            // If an extra is missing, the Int values fall back to 0 and the String values become
            // null, which the model then sends as empty strings.
            pipelineId = intent.getIntExtra("pipelineId", 0)
            team = intent.getIntExtra("team_key", 0)
            seatNo = intent.getIntExtra("voice_chat_seat_no", 0)
        }
    }

    override fun onSelectSong(snippetId: Int) {
        // If the fragment activity is null, null is passed and the model returns without sending a
        // request.
        mModel.requestSelectSong(mView.provideFragmentAct() as? Context?, roomId, playId, pipelineId, snippetId)
    }

    override fun onSelectSongFinish() {
        mModel.requestCancelDelayTask(mDismissRunnable)
        // The dismissal is re-posted with a 1000 ms delay after first calling
        // requestCancelDelayTask with that same runnable.
        mModel.requestPostDelayTask(mDismissRunnable, 1000)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()

        finishDisplayTimeMillis = selectingSong.finishTimeMillis
        val provideCurrentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
        // Example: finish 16000, now 16000 dismisses at once, with no vibration, no subscriptions
        // and no countdown.
        if (provideCurrentTimeMillis >= finishDisplayTimeMillis) {
            mDismissRunnable.run()
        } else {
            // 选歌阶段震动
            VibratorHelper.vibratorOneshot((mView.provideFragmentAct()) as Activity?, SingerDuelConfig.Game.SHORT_VIBRATE_200_MILLS)

            // Both subscriptions are taken before initData, so the subscriber is already set when
            // the countdown messages are handled.
            mSelectSongSubscription = mModel.subscribeSelectSong(mSelectSongSubscriber)
            mSelectSongTimeOutSubscription = selectingSong.subscribeSelectSongTimeout(mSelectSongTimeOutSubscriber)

            // The current config time is passed as the server time, so the model's delay equals
            // finish minus now.
            mModel.initData(selectingSong.startTimeMillis, finishDisplayTimeMillis, provideCurrentTimeMillis)
            mView.onReceivedRefreshData(team, seatNo)
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // The null-safe calls also cover the early-dismiss path, where nothing was subscribed.
        // Unsubscribing happens before the model is released.
        mSelectSongTimeOutSubscription?.unsubscribe()
        mSelectSongTimeOutSubscription = null
        mSelectSongSubscription?.unsubscribe()
        mSelectSongSubscription = null
        mModel.release()
    }

}
