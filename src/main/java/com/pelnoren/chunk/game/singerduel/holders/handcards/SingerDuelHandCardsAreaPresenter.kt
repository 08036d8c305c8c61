/*
 * Connects the hand-card area's view to its model and the game console. When the view is created,
 * it initialises the model for the local user and subscribes a nested subscriber; when the view is
 * destroyed, it cancels that subscription before releasing the model. The subscriber receives
 * model callbacks and switches on the integer process value to choose a view call, falling back to
 * a full resync (or an exception in DEBUG) for unexpected values. Plays go through
 * processCardPlaying, which may resync the local hand before announcing the play, and energy-card
 * hints pass through refreshEnergyCardHint, which remembers the last hint so repeats are skipped.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

/**
 * 手牌区域处理器
 */
internal class SingerDuelHandCardsAreaPresenter(private val _console: SingerDuelGameConsole) : SingerDuelHandCardsAreaContract.IPresenter(){



    /*................................................................. onIViewCreated .................................................................*/

    override fun onIViewCreated() {
        // Initialisation comes before the subscription so the model is set up for the local user
        // before any callback can reach the subscriber.
        mModel.init(SingerDuelConfig.User.provideSelfUserId(), _console)
        // The returned subscription is queued so onIViewDestroyed can cancel it; a null return is
        // not stored.
        appendSubscription(mModel.subscribeHandCards(_handCardsSubscriber))
    }


    /*................................................................. onIViewDestroyed .................................................................*/

    override fun onIViewDestroyed() {
        // Cancelling first stops the subscriber from forwarding model callbacks to the view once
        // the model starts releasing.
        unsubscribeSubscriptions()
        mModel.release()
    }


    /*................................................................. processHandCardClicked .................................................................*/

    override fun processHandCardClicked(card: SingerDuelCard) {
        _console.processHandCardClicked(card)
    }


    /*................................................................. processWatchTeammateHandCardClicked .................................................................*/

    override fun processWatchTeammateHandCardClicked() {
        // Without a teammate seat nothing happens: no tracking event, view call or toast.
        val teammate = _console.provideTeammateSeat() ?: return
        val cards = teammate.cards
        // The tracking event is sent for both outcomes, including an empty teammate hand.
        _console.eventTracking().processWatchTeammateHandCardClicked(teammate, cards)
        if (cards.isNotEmpty()) {
            mView.onReceivedViewTeammateHandCards(cards)
            // The local selection is cleared only when the teammate's cards are actually shown.
            _console.clearSelectedHandCards()
        } else {
            mView.onReceivedToastNotify(R.string.singer_duel_watch_teammate_card_empty)
        }
    }


    /*................................................................. HandCardsSubscriber .................................................................*/

    private val _handCardsSubscriber: SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber by lazy { PresenterHandCardsSubscriber(this) }
    /**
     * Turns model callbacks into view calls. It keeps a reference to the presenter and reaches its
     * private mView, mModel, _console and helpers directly. It is created lazily through
     * _handCardsSubscriber, so a single instance serves the presenter.
     */
    private class PresenterHandCardsSubscriber(presenter: SingerDuelHandCardsAreaPresenter) : SingerDuelHandCardsAreaContract.IModel.HandCardsSubscriber {

        private val presenter = presenter

        override fun onGameProcessChangedToWaiting() {
            // Entering waiting hides the self hand by syncing it as inactive with no cards.
            presenter.mView.onReceivedSelfHandCardsSynced(false, null)
        }


        override fun onSelfEliminateStateChanged(isSelfInSeat: Boolean, isSelfEliminated: Boolean) {
            // The view is told eliminated only when self is both seated and eliminated; an
            // unseated user is reported as not eliminated.
            presenter.mView.onReceivedSelfEliminateStateChanged(isSelfInSeat && isSelfEliminated)
        }

        override fun onCanViewTeammateHandCardsStateChanged(canView: Boolean) {
            presenter.mView.onReceivedCanViewTeammateHandCardsStateChanged(canView)
        }

        override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?) {
            presenter.mView.onReceivedSelfHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters)
        }

        override fun onSelfHandCardsSynced(process: Int, selfSeatIndex: Int, isSelfInSeat: Boolean, cards: Array<SingerDuelCard>?) {
            // Process 0, or not being seated, syncs the cards as inactive; any other process while
            // seated marks them active.
            presenter.mView.onReceivedSelfHandCardsSynced(process != 0 && isSelfInSeat, cards)
        }

        override fun onSelfHandCardsAppended(process: Int, selfSeatIndex: Int, isSelfInSeat: Boolean, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>) {
            // Only processes 2 and 4 may add self cards; any other value throws in DEBUG and
            // otherwise falls back to a full sync of curCards.
            when (process) {
                // deal process
                2     -> {
                    if (SingerDuelConfig.DEBUG) {
                        if (preCards.isNotEmpty()) {
                            // The non-empty check runs only in DEBUG; in release the dealt hand is
                            // passed on regardless of preCards.
                            throw IllegalStateException("self have some cards before deal process.")
                        }
                    }
                    presenter.mView.onReceivedSelfHandCardsDealt(curCards)
                }
                // Process 4 passes both the whole new hand and the added cards so the view can
                // tell which ones arrived.
                4 -> presenter.mView.onReceivedSelfHandCardsDealtBeforePlay(curCards, appendedCards)
                else -> {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not append in this process[${process}].")
                    } else {
                        presenter.mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                    }
                }
            }
        }

        override fun onSelfHandCardsRemoved(process: Int, selfSeatIndex: Int, isSelfInSeat: Boolean, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            // Processes 4 and 6 need cardPlaying to show the play; if it is null, the removal is
            // dropped in release and throws in DEBUG. Process 5 reports discards, processes 7 and
            // 0 resync as inactive, and any other value resyncs or throws as in the append
            // handler.
            when (process) {
                4,
                6         -> cardPlaying?.also {
                    presenter.processCardPlaying(isSelfInSeat, selfSeatIndex, it, preCards, curCards, removedCards)
                } ?: also {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not remove in playing process without card playing.")
                    }
                }
                5          -> presenter.mView.onReceivedSelfHandCardsDiscarded(curCards, removedCards)
                // The finishing sync always marks the hand inactive, whatever isSelfInSeat says.
                7       -> presenter.mView.onReceivedSelfHandCardsSyncedByGameFinishing(false, curCards)
                0           -> presenter.mView.onReceivedSelfHandCardsSynced(false, curCards)
                else                                          -> {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not remove in this process[${process}].")
                    } else {
                        presenter.mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                    }
                }
            }
        }

        /**
         * Removal and appending together is expected only in process 4, handled like a play
         * removal, and process 3, which the view receives as a shuffle of removed and appended
         * cards.
         */
        override fun onSelfHandCardsRemovedAndAppended(process: Int, selfSeatIndex: Int, isSelfInSeat: Boolean, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            when (process) {
                4         -> cardPlaying?.also {
                    presenter.processCardPlaying(isSelfInSeat, selfSeatIndex, it, preCards, curCards, removedCards)
                } ?: also {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not remove in playing process without card playing.")
                    }
                }
                3    -> presenter.mView.onReceivedSelfHandCardsShuffled(curCards, removedCards, appendedCards)
                else                                          -> {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not append and remove in this process[${process}].")
                    } else {
                        presenter.mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                    }
                }
            }
        }

        /**
         * Forwarded as is; seat indexes are not checked against self here.
         */
        override fun onOtherSeatCardSnatched(card: SingerDuelCard, snatchedSeatIndex: Int, beSnatchedSeatIndex: Int) {
            presenter.mView.onReceivedOtherHandCardSnatched(card, snatchedSeatIndex, beSnatchedSeatIndex)
        }

        override fun onSelfSelectedCardsChanged(process: Int, handCards: Array<SingerDuelCard>?, selectedCards: Array<SingerDuelCard>?) {
            presenter.mView.onReceivedSelfSelectedHandCardsChanged(process, selectedCards)
            // The energy hint is recomputed with the model's current hint state because selecting
            // any card hides it, and clearing the selection may bring it back.
            presenter.refreshEnergyCardHint(presenter.mModel.provideEnergyCardHintState(), handCards, selectedCards)
        }

        override fun onOtherSeatCardsAppended(process: Int, seatIndex: Int, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>) {
            // Unlike the self handler, this non-empty check throws whether or not DEBUG is on. For
            // process 4, other seats receive only the appended cards, not the whole hand.
            when (process) {
                // deal process
                2             -> {
                    if (preCards.isNotEmpty()) {
                        throw IllegalStateException("seatIndex[${seatIndex}] have some cards before deal process.")
                    }
                    presenter.mView.onReceivedSeatHandCardsDealt(seatIndex, curCards)
                }
                4 -> presenter.mView.onReceivedSeatHandCardsDealtBeforePlay(seatIndex, appendedCards)
                else                                         -> {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not append in this process[${process}].")
                    }
                }
            }
        }

        /**
         * For other seats, isSelfPlay is passed as false, so processCardPlaying never resyncs and
         * always announces the play. Processes 0 and 7 are ignored here, while the self handler
         * resyncs for them; unexpected values are silent in release.
         */
        override fun onOtherSeatCardsRemoved(process: Int, seatIndex: Int, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            when (process) {
                4,
                6 -> cardPlaying?.also {
                    presenter.processCardPlaying(false, seatIndex, it, preCards, curCards, removedCards)
                } ?: also {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not remove in playing process without card playing.")
                    }
                }
                5  -> presenter.mView.onReceivedSeatHandCardsDiscarded(seatIndex, removedCards)
                0,
                7  -> {
                    // do nothing
                }
                else                                  -> {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not remove in this process[${process}].")
                    }
                }
            }
        }

        /**
         * Mirrors the self handler for processes 4 and 3, but unexpected processes are silent in
         * release because there is no other seat's hand to resync.
         */
        override fun onOtherSeatCardsRemovedAndAppended(process: Int, seatIndex: Int, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?) {
            when (process) {
                4         -> cardPlaying?.also {
                    presenter.processCardPlaying(false, seatIndex, it, preCards, curCards, removedCards)
                } ?: also {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not remove in playing process without card playing.")
                    }
                }
                3    -> presenter.mView.onReceivedSeatHandCardsShuffled(seatIndex, removedCards, appendedCards)
                else                                          -> {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("hand card will not append in this process[${process}].")
                    }
                }
            }
        }

        override fun onPlayingProcessHintStateChanged(playingProcessHintState: Int) {
            // Only state value 1 turns the hint on; every other value turns it off.
            presenter.mView.onReceivedPlayingProcessHintStateChanged(playingProcessHintState == 1)
        }

        override fun onDiscardingProcessHintStateChanged(discardingProcessHintState: Int) {
            presenter.mView.onReceivedDiscardingProcessHintStateChanged(discardingProcessHintState == 1)
        }

        override fun onSelectTargetHintStateChanged(selectCardTargetHintState: Int) {
            // The self seat is looked up on each call, so the team reflects current seating. When
            // the hint is on but self has no seat, the hint is turned off and team 0 is sent.
            val selfSeat = presenter._console.queryUserSeat(SingerDuelConfig.User.provideSelfUserId())
            if (selectCardTargetHintState == 1 && selfSeat != null) {
                presenter.mView.onReceivedSelectTargetHintStateChanged(true, selfSeat.seatTeam)
            } else {
                presenter.mView.onReceivedSelectTargetHintStateChanged(false, 0)
            }
        }

        override fun onEnergyCardHintStateChanged(isSelfInSeat: Boolean, energyCardHintState: Int) {
            // Not being seated forces state 0, which makes refreshEnergyCardHint clear any shown
            // hint. Hand and selection are read from the model, since this callback does not carry
            // them.
            presenter.refreshEnergyCardHint(
                    if (isSelfInSeat) energyCardHintState else 0,
                    presenter.mModel.provideSelfHandCards(),
                    presenter.mModel.provideSelfSelectedCards())
        }

    }


    /*................................................................. processCardPlaying .................................................................*/

    private fun processCardPlaying(isSelfPlay: Boolean, playSeatIndex: Int, cardPlaying: CardProcessParams.CardPlaying, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>) {
        // Set when the view got a plain resync instead of a play; once true, the play announcement
        // and sound are skipped.
        var synced = false
        if (isSelfPlay) {
            val playCard = cardPlaying.curCard
            // If the played card is not among the removed cards, the removal cannot be shown as
            // this play, so the self hand is just resynced.
            if (removedCards.find { it.id() == playCard.id() } == null) {
                mView.onReceivedSelfHandCardsSynced(true, curCards)
                synced = true
            } else if (removedCards.size > 1) {
                val mergeCardArray = arrayListOf<SingerDuelCard>()
                var playCardInit = false
                preCards.forEach {
                    if (it.id() == playCard.id()) {
                        playCardInit = true
                        mergeCardArray.add(it)
                    } else {
                        // The inner loop compares against the new hand, so only cards still held
                        // after the play are kept.
                        for (index in 0 until curCards.size) {
                            if (it.id() == curCards[index].id()) {
                                mergeCardArray.add(it)
                                break
                            }
                        }
                    }
                }
                // The size check confirms every curCards entry was matched in preCards. If not, or
                // the played card was absent from preCards, the hand is resynced and the play is
                // not announced.
                if (playCardInit && mergeCardArray.size == curCards.size + 1) {
                    mView.onReceivedSelfHandCardsSynced(true, mergeCardArray.toTypedArray())
                } else {
                    mView.onReceivedSelfHandCardsSynced(true, curCards)
                    synced = true
                }
            }
        }
        if (!synced) {
            // A played card of type 400000 uses energyCardTargetSeat; every other type uses
            // targetSeat.
            val target = if (cardPlaying.curCard.type() == 400000) cardPlaying.energyCardTargetSeat else cardPlaying.targetSeat
            if (isSelfPlay) {
                mView.onReceivedSelfHandCardPlaying(cardPlaying.inSettlementCard, cardPlaying.curCard, target, curCards, cardPlaying.isRespondingExamineCard)
            } else {
                mView.onReceivedSeatHandCardPlaying(cardPlaying.inSettlementCard, playSeatIndex, cardPlaying.curCard, target, cardPlaying.isRespondingExamineCard)
            }
            // The sound plays only when a play is announced; soundPool may return null, and then
            // nothing plays.
            SingerDuelGameModule.soundPool()?.playEffect(9)
        }
    }


    /*................................................................. refresh energy card hint .................................................................*/

    private var _hintingEnergyCard: SingerDuelCard? = null
    /**
     * Together with _hintingEnergyCard, records the last hint sent to the view so
     * refreshEnergyCardHint calls it only on change.
     */
    private var _hintingEnergyCardState: Int = 0
    private fun refreshEnergyCardHint(@SingerDuelHandCardsAreaContract.EnergyCardHintState energyCardHintState: Int, handCards: Array<SingerDuelCard>?, selectedCards: Array<SingerDuelCard>?) {
        // No card is hinted when the state is 0, when any card is selected, or when the hand is
        // null or empty. Otherwise the first card of type 400000 in the hand is used, which may
        // also be null.
        val energyCard = if (energyCardHintState == 0 || selectedCards.isNullOrEmpty().not() || handCards.isNullOrEmpty())
            null
        else
            handCards!!.find { it.type() == 400000 }
        // Comparison is by card id and state, so a different object with the same id and unchanged
        // state does not notify again. Example: state 1 with card E shown, then a card is
        // selected; energyCard becomes null, the ids differ, and the view gets state 1 with null.
        if (_hintingEnergyCard?.id() != energyCard?.id() || _hintingEnergyCardState != energyCardHintState) {
            _hintingEnergyCard = energyCard
            _hintingEnergyCardState = energyCardHintState
            mView.onReceivedHintEnergyCard(energyCardHintState, energyCard)
        }
    }


    /*................................................................. subscription operator .................................................................*/

    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    private fun unsubscribeSubscriptions() {
        // Each queued subscription is cancelled, then the queue is dropped; a later append creates
        // a fresh queue.
        _needDestroySubscriptions?.forEach {
            it.unsubscribe()
        }
        _needDestroySubscriptions = null
    }

    private fun appendSubscription(subscription: Subscription?) {
        // Null subscriptions are ignored, and the queue is created on the first non-null one.
        subscription?.apply {
            (_needDestroySubscriptions ?: LinkedBlockingQueue<Subscription>().also { _needDestroySubscriptions = it }).offer(this)
        }
    }


}
