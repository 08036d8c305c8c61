/*
 * Drives the take-card panel for one snatch-card round. It reads the room, play and pipeline ids
 * from the launching intent. When the view is created it either dismisses at once, if the round's
 * finish time has passed, or subscribes to the model and starts its countdown. Model callbacks go
 * straight to the view, except failures, which only show a toast when they carry a message. Card
 * requests use the ids read from the intent, so the intent must arrive before takeCard is called.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams

class SingerDuelGrabCardTakeCardPlayerPresenter(
    private val snatchCard: CardProcessParams.SnatchCard
) : SingerDuelGrabCardTakeCardPlayerContract.IPresenter() {
    fun getSnatchCard(): CardProcessParams.SnatchCard = snatchCard
    private var mSubscription: Subscription? = null

    /** 完成展示时间 */
    private var finishDisplayTimeMillis: Long = 0

    private var roomId: String? = null
    private var playId: String? = null
    private var pipelineId: Int? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            roomId = it.getStringExtra("room_id")
            playId = it.getStringExtra("play_id")
            // A missing extra gives 0, so pipelineId is not null once an intent has been read.
            pipelineId = it.getIntExtra("pipelineId", 0)
        }
    }

    override fun takeCard(cardId: Int) {
        mModel.requestTakeCard(mView.provideFragmentAct() , roomId, playId, pipelineId, cardId)
    }

    override fun requestDismissPanel() {
        // Runs the same dismissal that onIViewCreated uses when the round has already ended.
        mDismissRunnable.run()
    }

    private val mDismissRunnable: Runnable = Runnable {
        mView.onReceivedFinishInstructions()
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        finishDisplayTimeMillis = snatchCard.finishTimeMillis

        val provideCurrentTimeMillis: Long = SingerDuelConfig.Time.provideCurrentTimeMillis()
        // If the round is already over, no subscription is made and the model is never started, so
        // mSubscription stays null.
        if (provideCurrentTimeMillis >= finishDisplayTimeMillis) mDismissRunnable.run()
        else {
            // Subscribing before initData lets the model's start and end messages find a listener.
            this.mSubscription = mModel.subscribe(mTakeCardSubscriber)
            this.mModel.initData(snatchCard.startTimeMillis, finishDisplayTimeMillis, provideCurrentTimeMillis)
            mView.onReceivedRefreshData()
        }
    }

    private val mTakeCardSubscriber: SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber =
    object : SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber {
        override fun onReceivedCountDownFinish() {
            mView.onReceivedCountDownFinish()
        }

        override fun onReceivedStartCountDown(progress: Long, total: Long) {
            mView.onReceivedStartCountDown(progress, total)
        }

        override fun onReceivedCountDownProgress(remaining: Long) {
            mView.onReceivedCountDownProgress(remaining)
        }

        override fun onTakeCardSuccess(cardId: Int) {
            mView.onTakeCardSuccess(cardId)
        }

        override fun onTakeCardFail(errno: Int, errMsg: String?) {
            // errno is dropped, and a null or empty message shows nothing.
            if (!TextUtils.isEmpty(errMsg)) mView.onReceivedToastNotify(errMsg)
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // The subscription is cancelled before the model is released, so callbacks stop reaching a
        // view that is going away.
        mSubscription?.unsubscribe()
        mSubscription = null
        mModel.release()
    }

}
