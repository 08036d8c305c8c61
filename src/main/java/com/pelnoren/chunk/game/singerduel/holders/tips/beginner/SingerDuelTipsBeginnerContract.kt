/*
 * Beginner variant of the tips contract. The view gets callbacks for round waiting, visibility and
 * per-round card play. The presenter adds an init step, and the model extends the base tips model
 * with a subscription to stage and play-card events.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.beginner

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsModel
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsPresenter

interface SingerDuelTipsBeginnerContract {
    interface IView : SingerDuelTipsContract.IView {
        fun onReceivedRoundWaiting()
        fun onReceivedContentVisible(visible: Boolean)
        fun onReceivedBeginnerStartPlayCardPerRound(team: Int, seatIndex: Int, onAttach: () -> Unit)
    }

    abstract class IPresenter : SingerDuelTipsPresenter<IView, IModel>() {
        abstract fun setInit()
    }

    abstract class IModel : SingerDuelTipsModel() {
        abstract fun initModel()
        abstract fun subscribeBeginnerStartPlayCardPerRound(subscriber: SingerDuelGameProcessBeginnerSubscriber): Subscription?

        interface SingerDuelGameProcessBeginnerSubscriber {
            fun onReceivedGameStageToWaiting()
            // Carries a delay time, where the matching view callback takes an onAttach function
            // instead.
            fun onReceivedBeginnerStartPlayCardPerRound(team: Int, seatIndex: Int, delayTime: Long)
        }
    }
}
