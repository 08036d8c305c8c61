/*
 * Turns hand-card change events from the model into view calls for the hand-card area of the shark
 * bite game. On view creation the presenter initialises the model with the local user's id and the
 * console, then subscribes one lazily built subscriber. The subscriber routes each event by the
 * integer process value, and also by whether a card-playing or swap parameter came with it. Self
 * events and other-seat events go to separate view methods. Swaps and card plays go through shared
 * private helpers, and the subscriptions are kept in a queue until the view is destroyed.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.GameProcess
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.User
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams.CardPlayingParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams.SwapCardParam
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

/**
 * Keeps the console so the model can read game state and hand-card clicks can go back to it.
 */
class SharkBiteHandCardsAreaPresenter(private val _console: SharkBiteGameConsole) :
    SharkBiteHandCardsAreaContract.IPresenter() {
    private var _tag = SharkBiteHandCardsAreaPresenter::class.java.simpleName

    /**
     * Null until the first subscription is appended, and set back to null after every unsubscribe
     * pass.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    override fun onIViewCreated() {
        // The model is initialised before subscribing, so the subscriber only ever sees a model
        // that already knows the self user id.
        mModel.init(User.provideSelfUserId(), _console)
        appendSubscription(mModel.subscribeHandCards(_handCardsSubscriber))
    }

    /**
     * Subscriptions are dropped before the model is released, so no callback reaches the view
     * while the model is torn down.
     */
    override fun onIViewDestroyed() {
        unsubscribeSubscriptions()
        mModel.release()
    }

    /**
     * Presenter keeps no click state; the console decides what a clicked card does.
     */
    override fun processHandCardClicked(card: SharkBiteCard) {
        _console.processHandCardClicked(card)
    }

    /**
     * Built on first access, which happens in onIViewCreated, so the same subscriber instance is
     * used for the presenter's whole life.
     */
    private val _handCardsSubscriber: SharkBiteHandCardsAreaContract.IModel.HandCardsSubscriber by lazy {
        object : SharkBiteHandCardsAreaContract.IModel.HandCardsSubscriber {
            override fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: Array<String>?) {
                mView.onReceivedSelfHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters)
            }

            override fun onSelfHandCardsSynced(
                process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                cards: Array<SharkBiteCard>?
            ) {
                mView.onReceivedGameProcessChanged(process)
                // The view is told the cards are interactive only when process is above 1 and self
                // is seated; for example, process 1 while seated gives false.
                mView.onReceivedSelfHandCardsSynced(process > 1 && isSelfInSeat, cards)
            }

            override fun onSelfHandCardsAppended(
                @GameProcess process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                swapCard: SwapCardParam?
            ) {
                mView.onReceivedGameProcessChanged(process)
                // Process 3 goes to the dealt animation with the full new hand, and process 5 goes
                // to the swap or add-card path. Any other value falls back to a plain sync.
                when (process) {
                    3 -> {
                        if (SingerDuelConfig.DEBUG) {
                            // Only checked in debug builds; the deal still goes ahead with
                            // curCards even when preCards was not empty.
                            if (preCards.isNotEmpty()) {
                                LogUtil.e(_tag, "self have some cards before deal process.")
                            }
                        }
                        mView.onReceivedSelfHandCardsDealt(curCards)
                    }
                    5 -> {
                        // A swap that appends cards to self is handed to the shared swap logic,
                        // which decides whether self started or received the swap.
                        if (swapCard != null) {
                            dealSelfSwapCard(swapCard, isSelfInSeat, curCards)
                        } else {
                            // The view gets the whole new hand plus the appended cards, so it can
                            // animate only the additions.
                            mView.onReceivedSelfHandCardsAddCard(curCards, appendedCards)
                        }
                    }
                    else -> mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                }
            }

            override fun onSelfHandCardsRemoved(
                @GameProcess process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: CardPlayingParam?,
                swapCard: SwapCardParam?
            ) {
                mView.onReceivedGameProcessChanged(process)
                // Under process 5 a card play takes priority over a swap when both parameters are
                // present.
                when (process) {
                    5 -> {
                        if (cardPlaying != null) {
                            // 处理出牌
                            processCardPlaying(isSelfInSeat, selfSeatIndex, cardPlaying, preCards, curCards, removedCards)
                        } else if (swapCard != null) {
                            // 处理交换
                            dealSelfSwapCard(swapCard, isSelfInSeat, curCards)
                        } else {
                            // 其他无手牌事件，则自己手牌可交互
                            mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                        }
                    }
                    // Process 1 always shows the hand as non-interactive, whatever the seat state.
                    1 -> mView.onReceivedSelfHandCardsSynced(false, curCards)
                    else -> mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                }
            }

            override fun onSelfHandCardsRemovedAndAppended(
                process: Int,
                selfSeatIndex: Int,
                isSelfInSeat: Boolean,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: CardPlayingParam?,
                swapCard: SwapCardParam?
            ) {
                mView.onReceivedGameProcessChanged(process)
                when (process) {
                    // The removed-and-appended case only reacts to swaps; a card-playing parameter
                    // here is ignored, and without a swap the hand is just synced.
                    5 -> {
                        // 处理交换
                        if (swapCard != null) {
                            dealSelfSwapCard(swapCard, isSelfInSeat, curCards)
                        } else {
                            mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                        }
                    }
                    else -> mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
                }
            }

            override fun onSelfSelectedCardsChanged(
                process: Int,
                handCards: Array<SharkBiteCard>?,
                selectedCards: Array<SharkBiteCard>?
            ) {
                // Only the selection is forwarded; the handCards argument is not used.
                mView.onReceivedSelfSelectedHandCardsChanged(process, selectedCards)
            }

            override fun onOtherSeatCardsAppended(
                @GameProcess process: Int,
                seatIndex: Int,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                swapCard: SwapCardParam?
            ) {
                // Other seats have no sync path, so appends outside process 3 and 5 are only
                // logged and the view is not updated.
                when (process) {
                    3 -> {
                        // Unlike the self path, this check logs in every build, not only in debug.
                        if (preCards.isNotEmpty()) {
                            LogUtil.e(_tag, "seatIndex[$seatIndex] have some cards before deal process.")
                        }
                        mView.onReceivedSeatHandCardsDealt(seatIndex, curCards)
                    }
                    5 -> {
                        if (swapCard != null) {
                            // Swaps that involve self are filtered out inside dealOtherSwapCard,
                            // because the self-side callback for the same swap already handles
                            // them.
                            dealOtherSwapCard(swapCard)
                        } else {
                            // Only the appended cards are passed for other seats; their full hand
                            // is not sent to the view.
                            mView.onReceivedSeatHandCardsAddCard(seatIndex, appendedCards)
                        }
                    }
                    else -> LogUtil.e(_tag, "hand card will not append in this process[$process].")
                }
            }

            override fun onOtherSeatCardsRemoved(
                @GameProcess process: Int,
                seatIndex: Int,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: CardPlayingParam?,
                swapCard: SwapCardParam?
            ) {
                // Removals from other seats are only acted on under process 5; other process
                // values are ignored without logging.
                when (process) {
                    5 -> {
                        if (cardPlaying != null) {
                            // 处理出牌
                            processCardPlaying(false, seatIndex, cardPlaying, preCards, curCards, removedCards)
                        } else if (swapCard != null) {
                            // 处理交换
                            dealOtherSwapCard(swapCard)
                        } else {
                            if (SingerDuelConfig.DEBUG) {
                                LogUtil.e(_tag, "hand card will not remove in playing process without card playing.")
                            }
                        }
                    }
                }
            }

            override fun onOtherSeatCardsRemovedAndAppended(
                @GameProcess process: Int,
                seatIndex: Int,
                preCards: Array<SharkBiteCard>,
                curCards: Array<SharkBiteCard>,
                appendedCards: Array<SharkBiteCard>,
                removedCards: Array<SharkBiteCard>,
                cardPlaying: CardPlayingParam?,
                swapCard: SwapCardParam?
            ) {
                // Only swaps under process 5 reach the view here; a card-playing parameter is
                // ignored.
                when (process) {
                    5 -> {
                        // 处理交换
                        if (swapCard != null) {
                            dealOtherSwapCard(swapCard)
                        }
                    }
                }
            }

            override fun onOtherSeatCardSnatched(
                card: SharkBiteCard,
                snatchedSeatIndex: Int,
                beSnatchedSeatIndex: Int
            ) {
                mView.onReceivedOtherHandCardSnatched(card, snatchedSeatIndex, beSnatchedSeatIndex)
            }

            override fun onSelfEliminateStateChanged(isSelfEliminated: Boolean, outedPlayerEntity: SharkBiteOutedPlayerEntity?) {
                mView.onReceivedSelfEliminateStateChanged(isSelfEliminated, outedPlayerEntity)
            }

            override fun onGameProcessChangedToWaiting() {
                // A null card array with false clears the self hand and leaves it non-interactive.
                mView.onReceivedSelfHandCardsSynced(false, null)
            }

            override fun onRefreshSelfHandCardVisibility() {
                mView.onReceivedRefreshSelfHandCardVisible()
            }
        }
    }

    /**
     * 自己触发交换手牌
     * @param isSelfInSeat 自己手牌是否可交互
     *
     * swapSeat，发起方    curCards，自己手牌
     * beSwapSeat，被交换方，beSwapSeat.curCards，被交换方手牌
     */
    private fun dealSelfSwapCard(swapCard: SwapCardParam, isSelfInSeat: Boolean, curCards: Array<SharkBiteCard>) {
        // Self-side swap handling: the view call is picked by which side of the swap self is on,
        // and curCards is always self's new hand.
        val selfUserId = User.provideSelfUserId()
        val beSwapSeat = swapCard.beSwapSeat
        val swapSeat = swapCard.swapSeat
        val user = swapCard.swapSeat.user
        // If the initiator's user is null, the check fails and the code goes on to test whether
        // self is the swap target.
        if (user?.userId == selfUserId) {
            // 自己发起
            if (beSwapSeat != null) {
                // 交换需定位发起方座位和被交换方座位
                mView.onReceivedSelfSeatHandCardsSwap(true, beSwapSeat.seatIndex, swapCard.beSwapSeat.cards, curCards)
            } else {
                // 无被交换方座位，仅同步自己手牌
                mView.onReceivedSelfHandCardsSynced(isSelfInSeat, curCards)
            }
        } else if (beSwapSeat?.user?.userId == selfUserId) {
            // 被交换方是自己
            mView.onReceivedSelfSeatHandCardsSwap(false, swapSeat.seatIndex, swapCard.swapSeat.cards, curCards)
        }
    }

    /**
     * 其他座位交换手牌
     * swapSeat，发起方    curCards，自己手牌
     * beSwapSeat，被交换方，beSwapSeat.curCards，被交换方手牌
     */
    private fun dealOtherSwapCard(swapCard: SwapCardParam) {
        // Other-seat swap handling: the view call is made only when neither side of the swap is
        // self and a target seat exists.
        val selfUserId = User.provideSelfUserId()
        if (swapCard.swapSeat.user?.userId == selfUserId) {
            return
        }
        if (swapCard.beSwapSeat?.user?.userId == selfUserId) {
            return
        }
        // With no target seat there is nothing to animate between two seats, so the swap is
        // dropped.
        swapCard.beSwapSeat?.let {
            mView.onReceivedSeatHandCardsSwap(
                swapCard.swapSeat.seatIndex,
                swapCard.swapSeat.cards,
                it.seatIndex,
                it.cards
            )
        }
    }

    /**
     * For self plays, the hand is first re-synced and the play animation may be skipped. For other
     * seats, the seat play animation runs and a hint may be raised when the card targets self.
     */
    private fun processCardPlaying(
        isSelfPlay: Boolean,
        seatIndex: Int,
        cardPlaying: CardPlayingParam,
        preCards: Array<SharkBiteCard>,
        curCards: Array<SharkBiteCard>,
        removedCards: Array<SharkBiteCard>
    ) {
        if (isSelfPlay) {
            val curCard = cardPlaying.curCard
            // 移除的牌中没有当前出牌，直接同步手牌
            if (removedCards.any { it.id() == curCard.id() }) {
                // If exactly one card was removed and it is the played card, no re-sync happens
                // and control goes straight to the self play animation.
                if (removedCards.size > 1) {
                    // 从旧手牌中收集当前出牌及与已收集牌同ID的牌，数量为新手牌数+1时才用其同步
                    val encircledCards = arrayListOf<SharkBiteCard>()
                    var encirclePreCurCard = false
                    // Cards in preCards that come before the first card with curCard's id are not
                    // collected, because the list is still empty when they are checked.
                    preCards.forEach {
                        if (it.id() == curCard.id()) {
                            encircledCards.add(it)
                            encirclePreCurCard = true
                        } else {
                            // After the played card is found, each later card whose id matches any
                            // collected card is added. For example, preCards ids A,B,B with
                            // curCard B gives B,B.
                            if (encircledCards.any { c ->
                                    it.id() == c.id()
                                }) {
                                encircledCards.add(it)
                            }
                        }
                    }
                    if (encirclePreCurCard) {
                        // The collected cards are used only when their count is one more than the
                        // new hand. In the A,B,B example with a one-card curCards, 2 equals 1 + 1,
                        // so B,B is synced and the play animation follows.
                        if (encircledCards.size == curCards.size + 1) {
                            mView.onReceivedSelfHandCardsSynced(true, encircledCards.toTypedArray())
                        } else {
                            // On a count mismatch, the hand is synced to curCards and the function
                            // returns, so no play animation is shown for this event.
                            mView.onReceivedSelfHandCardsSynced(true, curCards)
                            return
                        }
                    } else {
                        mView.onReceivedSelfHandCardsSynced(true, curCards)
                        return
                    }
                }
            } else {
                // The played card is not among the removed cards, so only a re-sync is done and
                // the play animation is skipped.
                mView.onReceivedSelfHandCardsSynced(true, curCards)
                return
            }
        }
        val targetSeat = cardPlaying.targetSeat
        if (isSelfPlay) {
            // Only reached for self when removedCards was a single matching card or the
            // collected-card check passed.
            mView.onReceivedSelfHandCardPlaying(cardPlaying.curCard, cardPlaying.playedSeat, targetSeat, curCards)
        } else {
            mView.onReceivedSeatHandCardPlaying(
                seatIndex,
                cardPlaying.curCard,
                cardPlaying.playedSeat,
                targetSeat
            )
            // Despite its name, this is true when the played card targets self's seat, not when
            // self played it.
            val selfPlay = targetSeat?.user?.userId == User.provideSelfUserId()
            // The hint is shown only when the room activity is not on top of the stack, and only
            // if the view can supply an activity.
            if (selfPlay && ActivityStack.getTopWithoutFinish() !is VoiceChatRoomActivity) {
                mView.provideFragmentAct()?.let {
                    val resources = it.resources
                    // The hint text combines a formatted message, which embeds the played card's
                    // name, with a return-action label. Its display time is passed as 10000L.
                    mView.onReceivedImmersiveHintNotifyByCustomTime(
                        ImmersiveConfig.Type.Hint,
                        10000L,
                        resources.getString(
                            R.string.shark_bite_played_direction_card_to_self_tip,
                            resources.getString(cardPlaying.curCard.nameRes())
                        ),
                        resources.getString(R.string.shark_bite_return_main_page)
                    ) {
                        // Tapping the hint asks the view to reopen the room activity with a
                        // clear-top intent built from the same activity.
                        mView.onReceivedOpenActivityInstructions(
                            VoiceChatRoomActivity.buildClearTopIntent(it, true, false),
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Null subscriptions are ignored, so a model that returns null leaves nothing to unsubscribe
     * later.
     */
    private fun appendSubscription(subscription: Subscription?) {
        if (subscription != null) {
            if (_needDestroySubscriptions == null) {
                _needDestroySubscriptions = LinkedBlockingQueue()
            }
            _needDestroySubscriptions!!.offer(subscription)
        }
    }

    private fun unsubscribeSubscriptions() {
        if (_needDestroySubscriptions != null) {
            // Each queued subscription is unsubscribed once; the queue is then dropped, so a
            // second call does nothing until new subscriptions are appended.
            _needDestroySubscriptions!!.forEach {
                it.unsubscribe()
            }
        }
        _needDestroySubscriptions = null
    }
}
