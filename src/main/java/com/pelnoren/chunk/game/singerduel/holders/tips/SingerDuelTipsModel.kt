/*
 * Model that holds the per-game shown flag and a lazily built MessageSender, which runs the
 * presenter's delayed tasks. Release drops the sender, so the next task request builds a new one.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips

import android.os.Handler
import android.os.Looper
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract.IModel

open class SingerDuelTipsModel : IModel {
    private var shownPerGame = false
    private var mMessageSender: MessageSender? = null
    private val messageSender: MessageSender?
        private get() {
            if (mMessageSender == null) {
                mMessageSender = MessageSender()
                // The sender is initialised with a Handler on the main looper, so scheduled work
                // is bound to the main looper whichever thread creates it.
                mMessageSender?.initial(Handler(Looper.getMainLooper()))
            }
            return mMessageSender
        }

    override fun isShownPerGame(): Boolean {
        return shownPerGame
    }

    override fun setShownPerGame(isShow: Boolean) {
        shownPerGame = isShow
    }

    override fun requestPostDelayTask(runnable: Runnable, delayMillis: Long) {
        messageSender?.p(runnable, delayMillis)
    }

    override fun removePostDelayTask(runnable: Runnable) {
        messageSender?.c(runnable)
    }

    override fun release() {
        messageSender?.release()
        mMessageSender = null
    }
}
