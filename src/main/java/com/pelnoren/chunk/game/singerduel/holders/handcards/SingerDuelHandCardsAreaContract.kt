/*
 * Declares the MVP contract for the singer duel hand-cards area. The model holds the local
 * player's hand and selection, and reports changes to one subscriber. The view receives card
 * events already split into self and other-seat forms. The presenter base is typed to both and
 * adds click handling. Card changes travel as the hand before, the hand after and the delta,
 * tagged with the game process. Hint states travel as plain Ints marked by the nested annotation
 * classes.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams

interface SingerDuelHandCardsAreaContract {

    /**
     * A plain Kotlin annotation with no checking of its own. Tagging a parameter with it does not
     * stop any other Int from being passed, so callers keep to NONE or SHOW themselves.
     */
    annotation class SingerDuelHandCardAreaHintState {
        companion object {
            const val NONE = 0
            const val SHOW = 1
        }
    }

    /**
     * Like the hint state above, this only marks an Int. Values outside these three constants are
     * not rejected anywhere in the contract.
     */
    annotation class EnergyCardHintState {
        companion object {
            const val NONE = 0 //不显示
            const val HEAL_SELF = 1 //提示加自己血
            const val HEAL_TEAMMATE = 2 //提示加队友血
        }
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * Besides subscribers, the user id and the game console are the only inputs the contract
         * hands to the model.
         */
        fun init(selfUserId: Int, console: SingerDuelGameConsole)

        /**
         * Returns a nullable handle, so a caller that wants to cancel later must allow for getting
         * no Subscription back.
         */
        fun subscribeHandCards(subscriber: HandCardsSubscriber): Subscription?
        fun provideSelfHandCards(): Array<SingerDuelCard>?
        fun provideSelfSelectedCards(): Array<SingerDuelCard>?
        @EnergyCardHintState
        fun provideEnergyCardHintState(): Int
        fun release()

        /**
         * The model drives these callbacks. The card-change methods pass preCards, curCards and
         * the delta arrays together, so a receiver can react to a change without keeping its own
         * copy of the hand.
         */
        interface HandCardsSubscriber {
            // Unlike the delta callbacks, cards is nullable here, so a sync may carry no hand at
            // all. The seat index and in-seat flag come with it.
            fun onSelfHandCardsSynced(@SingerDuelConfig.GameProcess process: Int,
                                      selfSeatIndex: Int, isSelfInSeat: Boolean, cards: Array<SingerDuelCard>?)

            // cardPlaying is nullable, so a removal may arrive with no play details attached, and
            // receivers must handle that case.
            fun onSelfHandCardsRemoved(@SingerDuelConfig.GameProcess process: Int,
                                       selfSeatIndex: Int, isSelfInSeat: Boolean, preCards: Array<SingerDuelCard>,
                                       curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>,
                                       cardPlaying: CardProcessParams.CardPlaying?)

            fun onSelfHandCardsAppended(@SingerDuelConfig.GameProcess process: Int,
                                        selfSeatIndex: Int, isSelfInSeat: Boolean, preCards: Array<SingerDuelCard>,
                                        curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>)

            // The parameter order puts appendedCards before removedCards, the reverse of the
            // method name. Both are the same array type, so passing them in the wrong order still
            // compiles.
            fun onSelfHandCardsRemovedAndAppended(@SingerDuelConfig.GameProcess process: Int,
                                                  selfSeatIndex: Int, isSelfInSeat: Boolean, preCards: Array<SingerDuelCard>,
                                                  curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>,
                                                  removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?)

            // Both the hand and the selection come in one call, each nullable. This lets the
            // receiver redraw selection state without querying the model.
            fun onSelfSelectedCardsChanged(@SingerDuelConfig.GameProcess process: Int,
                                           handCards: Array<SingerDuelCard>?, selectedCards: Array<SingerDuelCard>?)

            // Other-seat callbacks take a seat index in place of the self seat index and in-seat
            // flag.
            fun onOtherSeatCardsAppended(@SingerDuelConfig.GameProcess process: Int,
                                         seatIndex: Int, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>,
                                         appendedCards: Array<SingerDuelCard>)

            fun onOtherSeatCardsRemoved(@SingerDuelConfig.GameProcess process: Int, seatIndex: Int,
                                        preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>,
                                        removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?)

            // As with the self variant, appendedCards comes before removedCards despite the name.
            fun onOtherSeatCardsRemovedAndAppended(@SingerDuelConfig.GameProcess process: Int,
                                                   seatIndex: Int, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>,
                                                   appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>,
                                                   cardPlaying: CardProcessParams.CardPlaying?)

            // These take the raw Int state, while the view's matching methods take a Boolean show,
            // so the presenter converts between the two.
            fun onPlayingProcessHintStateChanged(@SingerDuelHandCardAreaHintState playingProcessHintState: Int)
            fun onSelectTargetHintStateChanged(@SingerDuelHandCardAreaHintState selectCardTargetHintState: Int)
            fun onSelfEliminateStateChanged(isSelfInSeat: Boolean, isSelfEliminated: Boolean)
            fun onDiscardingProcessHintStateChanged(@SingerDuelHandCardAreaHintState discardingProcessHintState: Int)
            fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?)
            fun onCanViewTeammateHandCardsStateChanged(canView: Boolean)
            // Both seat indexes are plain Ints, so swapping them compiles silently. Keep snatched
            // before be-snatched.
            fun onOtherSeatCardSnatched(card: SingerDuelCard, snatchedSeatIndex: Int, beSnatchedSeatIndex: Int)
            // Unlike the other hint callbacks, this one also passes the in-seat flag alongside the
            // state.
            fun onEnergyCardHintStateChanged(isSelfInSeat: Boolean, @EnergyCardHintState energyCardHintState: Int)
            fun onGameProcessChangedToWaiting()

        }
    }

    /**
     * Self variants of these events carry curCards, while most seat variants carry only the seat
     * index and the delta.
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {
        fun onReceivedSeatHandCardsShuffled(seatIndex: Int, removedCards: Array<SingerDuelCard>,
                                            appendedCards: Array<SingerDuelCard>)

        fun onReceivedSelfHandCardsShuffled(curCards: Array<SingerDuelCard>,
                                            removedCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>)

        fun onReceivedSeatHandCardsDealt(seatIndex: Int, cards: Array<SingerDuelCard>)
        fun onReceivedSelfHandCardsDealt(cards: Array<SingerDuelCard>)
        fun onReceivedSeatHandCardsDealtBeforePlay(seatIndex: Int, appendedCards: Array<SingerDuelCard>)
        fun onReceivedSelfHandCardsDealtBeforePlay(curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>)
        /**
         * targetSeat is nullable, so a played card may arrive with no target seat.
         */
        fun onReceivedSeatHandCardPlaying(inSettlementCard: SingerDuelCard, seatIndex: Int,
                                          card: SingerDuelCard, targetSeat: SingerDuelSeatEntity?,
                                          isRespondingExamineCard: Boolean)

        fun onReceivedSelfHandCardPlaying(inSettlementCard: SingerDuelCard, card: SingerDuelCard,
                                          targetSeat: SingerDuelSeatEntity?,
                                          curCards: Array<SingerDuelCard>, isRespondingExamineCard: Boolean)

        fun onReceivedSeatHandCardsDiscarded(seatIndex: Int, removedCards: Array<SingerDuelCard>)

        fun onReceivedSelfHandCardsDiscarded(curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>)

        fun onReceivedSelfHandCardsSynced(canHasCards: Boolean, cards: Array<SingerDuelCard>?)
        /**
         * Has the same signature as the plain sync above, so the caller's choice of method is what
         * tells the view the sync came from game finishing.
         */
        fun onReceivedSelfHandCardsSyncedByGameFinishing(canHasCards: Boolean, cards: Array<SingerDuelCard>?)
        fun onReceivedPlayingProcessHintStateChanged(show: Boolean)
        /**
         * The local team is passed with the show flag.
         */
        fun onReceivedSelectTargetHintStateChanged(show: Boolean, @SingerDuelConfig.Team selfTeam: Int)
        fun onReceivedSelfSelectedHandCardsChanged(@SingerDuelConfig.GameProcess process: Int, selectedCards: Array<SingerDuelCard>?)
        fun onReceivedSelfHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?)
        fun onReceivedSelfEliminateStateChanged(isEliminated: Boolean)
        fun onReceivedViewTeammateHandCards(teammateHandCards: Array<SingerDuelCard>)
        fun onReceivedDiscardingProcessHintStateChanged(show: Boolean)
        fun onReceivedCanViewTeammateHandCardsStateChanged(canView: Boolean)
        fun onReceivedOtherHandCardSnatched(card: SingerDuelCard, snatchedSeatIndex: Int, beSnatchedSeatIndex: Int)
        /**
         * hintEnergyCard is nullable, so the view must handle a hint state that comes with no
         * card.
         */
        fun onReceivedHintEnergyCard(@EnergyCardHintState energyCardHintState: Int, hintEnergyCard: SingerDuelCard?)
    }

    /**
     * Extends the frame's presenter base, typed to this view and model. Only the two click entry
     * points are added here.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun processHandCardClicked(card: SingerDuelCard)
        abstract fun processWatchTeammateHandCardClicked()
    }


}
