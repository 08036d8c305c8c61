/*
 * Defines the contract for a tips panel that appears at most once per game. The model holds the
 * per-game shown flag and schedules or cancels delayed tasks. The presenter exposes that flag and
 * an auto-dismiss timeout.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

interface SingerDuelTipsContract {
    interface IView : MVPFrameContract.IView<BaseHolder>
    interface IModel : MVPFrameContract.IModel {
        fun isShownPerGame(): Boolean
        fun setShownPerGame(isShow: Boolean)
        fun requestPostDelayTask(runnable: Runnable, delayMillis: Long)
        fun removePostDelayTask(runnable: Runnable)
        fun release()
    }

    abstract class IPresenter<V : IView?, M : IModel?> : MVPFrameContract.IPresenter<V, M>() {
        abstract fun pretendOnIViewDestroyed()
        abstract fun provideAutoDismissTimeout(): Long
        abstract fun setShownPerGame(isShown: Boolean)
        abstract fun isShownPerGame(): Boolean
    }
}
