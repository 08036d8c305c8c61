/*
 * Drives the sing card's song-selection screen: it reads room data from the intent, starts the
 * model's countdown when the view is created, and forwards the model's callbacks to the view. If
 * the selection window has already closed, the view is told to close at once and the model is
 * never subscribed. When the view is destroyed, the presenter unsubscribes and releases the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.sing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams

class SingerDuelSingCardSelectSongPresenter(
        val selectingSong: CardProcessParams.SelectingSong
) : SingerDuelSingCardSelectSongContract.IPresenter() {

    private var isRaid: Boolean = false
    private var roomId: String? = null
    private var playId: String? = null
    private var pipelineId: Int? = null
    private var seatNo: Int = 0
    /**
     * Copied from selectingSong in onIViewCreated and compared with the shared clock to decide
     * whether the window is still open.
     */
    private var finishDisplayTimeMillis: Long = 0L

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if(null != intent) {
            roomId = intent.getStringExtra("room_id")
            playId = intent.getStringExtra("play_id")
            // Defaults to 0 when the extra is missing, so pipelineId stays null only when no
            // intent arrived, and is then sent as an empty string.
            pipelineId = intent.getIntExtra("pipelineId", 0)
            isRaid = intent.getBooleanExtra("raid_key", false)

        }
    }

    override fun onSelectSong(snippetId: Int) {
        mModel.requestSelectSong(mView.provideFragmentAct() as Context?, roomId, playId, pipelineId, snippetId)
    }

    private val mDismissRunnable = Runnable {
        //收到指令,关闭自己
        mView.onReceivedFinishInstructions()
    }

    /**
     * Cancelling before reposting keeps repeated calls from queuing extra dismisses; the view
     * closes 1000 ms after the latest call.
     */
    override fun onSelectSongFinish() {
        mModel.requestCancelDelayTask(mDismissRunnable)
        mModel.requestPostDelayTask(mDismissRunnable, 1000L)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        finishDisplayTimeMillis = selectingSong.finishTimeMillis
        val provideCurrentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
        if(provideCurrentTimeMillis >= finishDisplayTimeMillis) {
            mDismissRunnable.run()
        } else {
            // seatIndex is shifted to a 1-based number for display; a null target seat gives 1.
            seatNo = (selectingSong.targetSeat?.seatIndex ?: 0) + 1
            // Subscribing before initData gives the model a receiver before the first countdown
            // message is handled.
            mSubscription = mModel.subscribeSelectSong(mSelectSongSubscriber)
            mModel.initData(selectingSong.startTimeMillis, finishDisplayTimeMillis, provideCurrentTimeMillis)
            mView.onReceivedRefreshData(seatNo, isRaid)
        }
    }

    private var mSubscription: Subscription? = null

    private val mSelectSongSubscriber = object : SingerDuelSingCardSelectSongContract.IModel.SelectSongSubscriber {
        /**
         * 收到计时结束
         */
        override fun onReceivedCountDownFinish() {
            mView.onReceivedCountDownFinish()
        }

        /**
         * 收到计时开始
         * @param progress Long
         * @param total Long
         */
        override fun onReceivedStartCountDown(progress: Long, total: Long) {
            mView.onReceivedStartCountDown(progress, total)
        }

        override fun onReceivedCountDownProgress(progress: Long) {
            mView.onReceivedCountDownProgress(progress)
        }

        override fun onSelectSongSuccess(snippetId: Int) {
            mView.onSelectSongSuccess(snippetId)
        }

        // errno is not used, and a null or empty message shows no toast.
        override fun onSelectSongFail(errno: Int, errMsg: String?) {
            if(!TextUtils.isEmpty(errMsg)) {
                mView.onReceivedToastNotify(errMsg)
            }
        }

    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // Ends the subscription before the model's sender is released, and drops the reference so
        // it is not reused.
        mSubscription?.unsubscribe()
        mSubscription = null
        mModel.release()
    }

}
