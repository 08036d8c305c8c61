/*
 * Declares the MVP contract for the discard area of the singer duel game. The model is set up with
 * the game console and the local user's id, and hands out a Subscription through which it reports
 * the discarding process: the playing seat, the discard parameters, whether the local user is the
 * one discarding, the selected cards and the selected seat. The view receives a display state
 * code, a selected-versus-max card count and banner tip text. The presenter is an abstract class
 * that connects this view to this model.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.discarding

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams

/**
 * @describe 弃牌 holder Contract
 */
interface SingerDuelDiscardingContract {

    interface IModel : MVPFrameContract.IModel {

        fun init(console: SingerDuelGameConsole, selfUserId: Int)

        fun subscribeDiscardingProcessState(subscriber: DiscardingProcessStateSubscriber): Subscription

        fun release()

        interface DiscardingProcessStateSubscriber {

            // Every argument except isOwnDiscardingProcess is nullable, so subscribers must handle
            // each one being absent.
            fun onSelectedCardChanged(playingSeat: SingerDuelSeatEntity?, discardingProcessParams: GameProcessParams.DiscardingProcessParams?, isOwnDiscardingProcess: Boolean, selectedCards: Array<out SingerDuelCard>?, selectedSeat: SingerDuelSeatEntity?)

        }
    }

    interface IView : MVPFrameContract.IView<BaseHolder> {

        /**
         * The value is expected to be one of the DiscardingState constants.
         */
        fun onReceivedDiscardingStateChanged(@DiscardingState discardingState: Int)

        fun onReceivedSelectedCardsCountChanged(selectedCardCount: Int, maxCount: Int)

        fun onReceivedBannerTipsChanged(bannerTips: CharSequence?)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>()

    //状态
    @Retention(AnnotationRetention.RUNTIME)
    annotation class DiscardingState {
        /**
         * These plain Int codes are what the view's state callback receives; the holder's when
         * block handles exactly these three and ignores any other value.
         */
        companion object {
            const val STATE_SELF = 1
            const val STATE_OTHER = 2
            const val STATE_UNKNOWN = 0
        }
    }

}
