/*
 * Schedules a detach of the tips view when the view is created, if the timeout is positive. When
 * the view is destroyed, it cancels that detach and releases the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips

import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract.IModel
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract.IPresenter
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract.IView

open class SingerDuelTipsPresenter<V : IView, M : IModel?> : IPresenter<V, M>() {
    /**
     * Lazy, so the Runnable scheduled on creation is the same instance later passed to removal.
     */
    private val delayDismissRunnable: Runnable by lazy {
        Runnable {
            (mView as IView).onProvideViewInstance()!!.detach()
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        val autoDismissDuration = provideAutoDismissTimeout()
        // A timeout of 3000 detaches the view 3000 ms after creation, while the default of 0
        // schedules nothing.
        if (autoDismissDuration > 0) {
            (mModel as IModel)?.requestPostDelayTask(delayDismissRunnable, autoDismissDuration)
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        (mModel as IModel)?.removePostDelayTask(delayDismissRunnable)
        (mModel as IModel).release()
    }

    override fun isShownPerGame(): Boolean {
        return (mModel as IModel).isShownPerGame()
    }

    override fun setShownPerGame(isShown: Boolean) {
        (mModel as IModel).setShownPerGame(isShown)
    }

    override fun pretendOnIViewDestroyed() {
        // Lets callers run the destroy teardown without a real view destroy.
        onIViewDestroyed()
    }

    override fun provideAutoDismissTimeout(): Long {
        return 0
    }
}
