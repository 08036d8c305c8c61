/*
 * Presents the taken-card panel: when the view is created it either dismisses at once because the
 * snatch's finish time has passed, or subscribes to the model, starts its countdown and asks the
 * view to refresh. Countdown callbacks are passed to the view unchanged, and view destruction
 * unsubscribes and releases the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams

class SingerDuelGrabCardBeTakeCardPlayerPresenter(val snatchCard: CardProcessParams.SnatchCard) : SingerDuelGrabCardBeTakeCardPlayerContract.IPresenter() {

    private var finishDisplayTimeMillis: Long = 0

    private var mSubscription: Subscription? = null
    private val mDismissRunnable: Runnable = Runnable { mView.onReceivedFinishInstructions() }

    override fun requestDismissPanel() {
        mDismissRunnable.run()
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        finishDisplayTimeMillis = snatchCard.finishTimeMillis

        val provideCurrentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
        // Example: a current time of 30000 against a finish of 25000 dismisses without subscribing
        // or starting the countdown.
        if (provideCurrentTimeMillis >= finishDisplayTimeMillis) {
            mDismissRunnable.run()
        } else {
            // Subscribing first puts the subscriber in place before initData starts the countdown.
            mSubscription = mModel.subscribe(mTakeCardSubscriber)
            mModel.initData(snatchCard.startTimeMillis, finishDisplayTimeMillis, provideCurrentTimeMillis)
            mView.onReceivedRefreshData()
        }
    }

    private val mTakeCardSubscriber = object : SingerDuelGrabCardBeTakeCardPlayerContract.IModel.TakeCardSubscriber {

        override fun onReceivedStartCountDown(progress: Long, total: Long) {
            mView.onReceivedStartCountDown(progress, total)
        }

        override fun onReceivedCountDownProgress(progress: Long) {
            mView.onReceivedCountDownProgress(progress)
        }

        override fun onReceivedCountDownFinish() {
            mView.onReceivedCountDownFinish()
        }

    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // Unsubscribing clears the model's subscriber slot, so any later countdown message no
        // longer reaches the view.
        mSubscription?.unsubscribe()
        mSubscription = null
        mModel.release()
    }

}
