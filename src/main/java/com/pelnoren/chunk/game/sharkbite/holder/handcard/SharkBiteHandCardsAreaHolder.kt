/*
 * Shows the local player's hand of cards and plays the card flights between the deal deck, the
 * seats, the play area and this hand, driven by the IView callbacks of the hand-cards contract.
 * Card views come from a pool (_cardRecyclerPool), and the ones on screen are kept in order in
 * _attachedCardHolders, which is kept in step with the SharkBiteHandCardsContainer. Most handlers
 * first check that the holder is started and that each anchor view they need is laid out with
 * positive width and height. When a self-hand handler cannot animate, it rebuilds the hand
 * directly through onReceivedSelfHandCardsSynced. Animators started through
 * playViewTransitionAnimator are recorded so that detaching or releasing the hand can cancel them,
 * and refreshHandCardArea switches between the hand, the no-card hint and the elimination panel.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Card.Companion.buildHandCardsDealCardFromDeckTransition
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Card.Companion.buildHandCardsPlayCardToPlayCardAreaTransition
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Card.Companion.buildOtherSeatSwapCardToDeckTransition
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Card.Companion.buildOtherSeatsDealCardFromDeckTransition
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Card.Companion.buildOtherSeatsSeatPlayCardToPlayCardAreaTransition
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Card.Companion.buildOtherSeatsSnatchCardTransition
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Companion.generateEmphasizedInterpolator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Animation.Companion.generateLinearInterpolator
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig.Resources.Companion.displayViewBackground
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.holder.SharkBiteGameLocationProvider
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardsAreaContract.IModel
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardsAreaContract.IPresenter
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardsAreaContract.IView
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteHandCardsEliminateHolder
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer
import com.pelnoren.party.R
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.jvm.internal.Ref

/**
 * (GameUI)玩家手牌展示区域
 */
class SharkBiteHandCardsAreaHolder :
    BaseMVPFrameHolder<IView, IPresenter, IModel>, IView {
    /** UI */
    private var sharkBiteHandCardsHolder_cl_root: ConstraintLayout? = null
    /**
     * Fixed anchor in the layout: cards leaving the hand during a self swap fly to it, and
     * privateHandCardAuthor returns it when the hand is empty.
     */
    private var sharkBiteCardHolder_v_author: View? = null
    /**
     * Holds the card views of the hand; findViews configures it once, and every handler that
     * appends, scrolls or clears cards goes through it.
     */
    var sharkBiteHandCardsHolder_ths_cardArea: SharkBiteHandCardsContainer? = null
    private var sharkBiteHandCardsHolder_tv_noCardHint: BaseTextView? = null
    /**
     * Built in findViews over the inflated content view; refreshHandCardArea shows it while the
     * player is eliminated and dismisses it otherwise.
     */
    private var _handCardsEliminateHolder: SharkBiteHandCardsEliminateHolder? = null

    /** 控制台 */
    private val _console: SharkBiteGameConsole

    /** UI定位相关 */
    val _locationProvider: SharkBiteGameLocationProvider

    /** 可动态加载的view的父容器 */
    private var _animContainer: ViewGroup? = null
    /**
     * Fallback card height in pixels (112dp converted), returned by getParentHeight while
     * _parentHeight is below 1.
     */
    private var _defaultParentHeight = DipPxConversion.dip2px(112f)
    /**
     * Last filter array received from the presenter; provideHandCardHolder applies it to every
     * holder it hands out, so pooled holders pick up the current filters too.
     */
    private var _selectableCardTypeFilters: Array<String>? = null
    /**
     * _hasCard, _isEliminated and _outPlayerData hold the state last applied by
     * refreshHandCardArea; while they are null the short-circuit check there cannot match, so the
     * first call always updates the UI.
     */
    private var _hasCard: Boolean? = null
    /**
     * Read elsewhere as `_isEliminated == true`, so a null value counts as not eliminated.
     */
    var _isEliminated: Boolean? = null
    var _outPlayerData: SharkBiteOutedPlayerEntity? = null
    /**
     * Last game process value; refreshHandCardArea fades in the no-card hint only when this is 4
     * or 5.
     */
    private var _gameProcess = 0
    /**
     * Detached holders waiting for reuse: recycleCardHolder offers into it, provideHandCardHolder
     * polls from it, and releaseAllHandCardHolder empties it.
     */
    private val _cardRecyclerPool: LinkedBlockingQueue<SharkBiteHandCardHolder> by lazy { LinkedBlockingQueue<SharkBiteHandCardHolder>() }
    /**
     * Holders currently in the hand, in container order; the last element is treated as the tail
     * of the hand by privateHandCardAuthor and privateLastHandCardHolder.
     */
    val _attachedCardHolders: LinkedList<SharkBiteHandCardHolder> by lazy { LinkedList<SharkBiteHandCardHolder>() }

    /** 是否处于停止状态 */
    private var _onStop = true

    /** 播放中的view到view的动画 */
    internal val _playingViewTransitionAnimators: LinkedBlockingQueue<ViewTransitionAnimator> by lazy { LinkedBlockingQueue<ViewTransitionAnimator>() }
    /**
     * One shared listener instance, attached to each animator started through
     * playViewTransitionAnimator.
     */
    private val _viewTransitionAnimatorRunningListener: ViewTransitionAnimator.AnimatorListener by lazy { ViewTransitionAnimatorRunningListener(this) }

    /** 发给其他座位的"牌库出牌"动画时的克隆view */
    val _dealCardToSeatViewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator by lazy { DealCardToSeatViewCloneDelegator() }

    /** 手牌区域回调 */
    interface HandCardsCallback {
        /**
         * Called with null when the hand is released in onReceivedSelfHandCardsSynced, and with
         * the last selected card in onReceivedSelfSelectedHandCardsChanged.
         */
        fun onSelectCard(selectCard: SharkBiteCard?)

        /**
         * 从自己/其他座位出牌，并且动画播放完毕
         */
        fun onReceivedSelfAndOtherSeatPlayCardFinished(card: SharkBiteCard)
    }

    /** 手牌点击回调 */
    private val _handCardHolderListener: SharkBiteHandCardHolder.SharkBiteHandCardListener by lazy { HandCardHolderListener(this) }

    /**
     * Supplied by the constructor; receives selection changes and the play-finished notifications.
     */
    internal val _handCardsCallback: HandCardsCallback

    /**
     * The presenter is built around the same console instance that was passed to the constructor.
     */
    override fun providePresenter(): IPresenter {
        return SharkBiteHandCardsAreaPresenter(_console)
    }

    override fun provideModel(): IModel {
        return SharkBiteHandCardsAreaModel()
    }

    /**
     * Inflates with attachToRoot false so the caller attaches the returned view; findViews has to
     * run here because the handlers below use the views it stores.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.holder_shark_bite_hand_cards, container, false)
        findViews(contentView)
        return contentView
    }

    private fun findViews(contentView: View) {
        sharkBiteHandCardsHolder_cl_root = contentView.findViewById(R.id.sharkBiteHandCardsHolder_cl_root)
        sharkBiteCardHolder_v_author = contentView.findViewById(R.id.sharkBiteCardHolder_v_author)
        // The container is configured once: touch on, a 200 ms linear transition, and a stacking
        // range of 45dp converted to pixels, passed straight to it.
        sharkBiteHandCardsHolder_ths_cardArea = contentView.findViewById<SharkBiteHandCardsContainer>(R.id.sharkBiteHandCardsHolder_ths_cardArea).also {
            it.setTouchEnabled(true)
            it.setHandCardTransitionDuration(200)
            it.setHandCardStackingRange(DipPxConversion.dip2px(45f))
            it.setHandCardTransitionInterpolator(generateLinearInterpolator())
        }
        sharkBiteHandCardsHolder_tv_noCardHint = contentView.findViewById(R.id.sharkBiteHandCardsHolder_tv_noCardHint)
        // Constructed over the same content view, after the other views have been looked up.
        _handCardsEliminateHolder = SharkBiteHandCardsEliminateHolder(contentView)
    }

    /**
     * Stores the filters and pushes them to every attached holder; holders created or reused later
     * receive them in provideHandCardHolder.
     */
    override fun onReceivedSelfHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: Array<String>?) {
        _selectableCardTypeFilters = selectableCardTypeFilters
        for (cardHolder in _attachedCardHolders) {
            cardHolder.setSelectableTypeFilters(selectableCardTypeFilters)
        }
    }

    /**
     * Picks the height used to pre-size cloned card views: for example, _parentHeight 0 gives
     * _defaultParentHeight, while 300 gives 300.
     */
    private fun getParentHeight(): Int {
        return if (_parentHeight < 1) {
            _defaultParentHeight
        } else {
            _parentHeight
        }
    }

    private var _parentHeight = 0

    /**
     * Clearing _onStop lets the handlers play animations again; it starts as true, so nothing
     * animates before the view is first started.
     */
    override fun onViewStarted(contentView: View) {
        super.onViewStarted(contentView)
        _onStop = false
    }

    /**
     * While stopped, the self-hand handlers skip animation and resync the hand directly.
     */
    override fun onViewStopped(contentView: View) {
        super.onViewStopped(contentView)
        _onStop = true
    }

    /**
     * Rebuilds the hand from scratch: with canHasCards, every current holder is returned to the
     * pool (which also cancels running animators), then each card gets a holder that is visible
     * and clickable. For example, cards [a, b, c] produce three holders appended in one call, and
     * the area shows the hand. Without canHasCards, all holders and the pool are dropped and the
     * callback is told that nothing is selected.
     */
    override fun onReceivedSelfHandCardsSynced(canHasCards: Boolean, cards: Array<SharkBiteCard>?) {
        if (canHasCards) {
            detachAllHandCardHolder()
            cards?.let {
                if (it.isNotEmpty()) {
                    for (card in it) {
                        // A card is skipped when no holder can be provided, which happens only
                        // when the pool is empty and the container is missing.
                        provideHandCardHolder()?.let { cardHolder ->
                            cardHolder.bindCard(card)
                            cardHolder.setShowVisible(true)
                            cardHolder.setClickEnabled(true)
                            _attachedCardHolders.add(cardHolder)
                        }
                    }
                    // The list is appended in one call, after all holders are bound, so the
                    // container receives the complete hand.
                    sharkBiteHandCardsHolder_ths_cardArea?.append(_attachedCardHolders, false, false)
                }
            }
        } else {
            releaseAllHandCardHolder()
            _handCardsCallback.onSelectCard(null)
        }
        // Only hasCard can differ here, because the stored elimination state and out-player data
        // are passed back unchanged.
        refreshHandCardArea(_attachedCardHolders.isNotEmpty(), _isEliminated == true, _outPlayerData)
    }

    /**
     * Animates dealt cards from the deck into the hand. This needs the holder to be started, the
     * container to be present, and the animation container and deck view to be laid out. Each card
     * needs two holders: one that joins the hand hidden and serves as the flight target, and one
     * whose view is cloned for the flight. If any step fails, the hand is rebuilt directly from
     * cards.
     */
    override fun onReceivedSelfHandCardsDealt(cards: Array<SharkBiteCard>) {
        var canRefreshImmediately = _onStop
        val animContainer = _animContainer
        val dealDeckLocation = _locationProvider.provideDealDeckViewLocation()?.view
        val handCardsContainer = sharkBiteHandCardsHolder_ths_cardArea
        if (!canRefreshImmediately && handCardsContainer != null && animContainer?.let { (it.width > 0) && (it.height > 0) } == true && dealDeckLocation?.let { (it.width > 0) && (it.height > 0) } == true
        ) {
            val builder = ViewTransitionAnimator.Builder(animContainer)
            val cardTransitions = mutableListOf<ViewTransitionAnimator.TransitionBuilder>()

            for (card in cards) {
                val selfCardHolder = provideHandCardHolder()
                val cloneCardHolder = provideHandCardHolder()
                // Running out of holders cancels the animation for the whole deal: the partly
                // built transitions are dropped below and the hand is resynced.
                if (selfCardHolder == null || cloneCardHolder == null) {
                    /** 卡片不够用，取消此次动画播放 */
                    recycleCardHolder(selfCardHolder)
                    canRefreshImmediately = true
                    break
                } else {
                    // The clone is pre-sized to the parent height so the flying card matches the
                    // hand's card size; see getParentHeight for the fallback.
                    val realHeight = getParentHeight()
                    selfCardHolder.bindCard(card)
                    // The target holder stays hidden so only the flying clone is seen;
                    // onReceivedRefreshSelfHandCardVisible can show it again, but not while
                    // _isInDealt is set.
                    selfCardHolder.setShowVisible(false)
                    cloneCardHolder.bindCard(card)
                    cloneCardHolder.preInitSize(realHeight)

                    cardTransitions.add(
                        buildHandCardsDealCardFromDeckTransition(
                            dealDeckLocation,
                            selfCardHolder.root(),
                            HandCardToSelfTransitionListener(selfCardHolder),
                            HandCardViewCloneDelegator(cloneCardHolder)
                        )
                    )

                    // Added now so the append below places this holder in the container before the
                    // flight that targets its root starts.
                    _attachedCardHolders.add(selfCardHolder)
                }
            }

            // Appends the whole attached list, earlier cards included, so the flight targets have
            // a place in the container.
            handCardsContainer.append(_attachedCardHolders, false, false)
            when {
                // Fallback: the built transitions are discarded, and the container and attached
                // list are emptied, so that the resync below rebuilds the hand from cards.
                canRefreshImmediately -> {
                    /** 直接刷新手牌队列 */
                    cardTransitions.clear()
                    sharkBiteHandCardsHolder_ths_cardArea?.clear()
                    detachAllHandCardHolder()
                }
                cardTransitions.isNotEmpty() && _attachedCardHolders.isNotEmpty() -> {
                    for (transition in cardTransitions) {
                        builder.appendTransition(transition)
                    }
                    val animator = builder.build()
                    // Clears _isInDealt when the deal animation ends or is cancelled, and removes
                    // the animator's listeners at that point.
                    animator.addListener(object : ViewTransitionAnimator.AnimatorListener {
                        override fun onAnimationRepeat(animator: ViewTransitionAnimator) {}
                        override fun onAnimationStart(animator: ViewTransitionAnimator) {}
                        override fun onAnimationEnd(animator: ViewTransitionAnimator) {
                            animator.removeAllListeners()
                            _isInDealt = false
                        }

                        override fun onAnimationCancel(animator: ViewTransitionAnimator) {
                            animator.removeAllListeners()
                            _isInDealt = false
                        }

                    })
                    // Set before the animation starts so that visibility refreshes arriving during
                    // the deal are ignored.
                    _isInDealt = true
                    // When the container has not been laid out yet, its width is 0, so the start
                    // is deferred to a global layout listener that receives the built animator.
                    if (handCardsContainer.width > 0) {
                        playViewTransitionAnimator(animator)
                    } else {
                        val vto = handCardsContainer.viewTreeObserver
                        vto.addOnGlobalLayoutListener(CardsContainerLayoutListener(handCardsContainer, this, animator))
                    }
                }
            }
        } else {
            canRefreshImmediately = true
        }
        if (canRefreshImmediately) {
            /** 直接刷新手牌队列 */
            onReceivedSelfHandCardsSynced(true, cards)
        }
        // Runs on both paths, so the area state follows whatever is now in _attachedCardHolders.
        refreshHandCardArea(_attachedCardHolders.isNotEmpty(), _isEliminated == true, _outPlayerData)
    }

    /** 是否处于发牌阶段 */
    private var _isInDealt = false

    /**
     * Plays a single deck-to-seat flight for another seat, whatever the number of cards; the
     * stopped flag is not checked, and this hand's own cards are not touched.
     */
    override fun onReceivedSeatHandCardsDealt(seatIndex: Int, cards: Array<SharkBiteCard>) {
        val animContainer = _animContainer
        val dealDeckLocation = _locationProvider.provideDealDeckViewLocation()?.view
        if (animContainer?.let { (it.width > 0) && (it.height > 0) } == true && dealDeckLocation?.let { (it.width > 0) && (it.height > 0) } == true
        ) {
            val builder = ViewTransitionAnimator.Builder(animContainer)
            var haveSeat = false
            _locationProvider.provideSeatHandCardsLocation(seatIndex)?.view?.let { handCardsView ->
                if (handCardsView.width > 0 && handCardsView.height > 0) {
                    haveSeat = true
                    builder.appendTransition(
                        buildOtherSeatsDealCardFromDeckTransition(
                            dealDeckLocation,
                            handCardsView,
                            _dealCardToSeatViewCloneDelegator
                        )
                    )
                }
            }
            // Nothing is played when the seat's hand view is missing or not laid out.
            if (haveSeat) {
                playViewTransitionAnimator(builder.build())
            }
        }
    }

    /**
     * Adds new cards to the end of the hand: curCards is the full hand after the addition, and
     * appendedCards are the new ones. Each new card gets a hidden, clickable holder that is
     * appended on its own, and the container scrolls to it. On any failure the hand is rebuilt
     * from curCards.
     */
    override fun onReceivedSelfHandCardsAddCard(curCards: Array<SharkBiteCard>, appendedCards: Array<SharkBiteCard>) {
        var canRefreshImmediately = _onStop
        val animContainer = _animContainer
        if (!canRefreshImmediately && animContainer?.let { (it.width > 0) && (it.height > 0) } == true
        ) {
            for (card in appendedCards) {
                val selfCardHolder = provideHandCardHolder()
                if (selfCardHolder == null) {
                    /** 卡片不够用，取消此次动画播放 */
                    canRefreshImmediately = true
                    break
                } else {
                    selfCardHolder.bindCard(card)
                    selfCardHolder.setClickEnabled(true)
                    selfCardHolder.setShowVisible(false)

                    sharkBiteHandCardsHolder_ths_cardArea?.let { handCardsContainer ->
                        handCardsContainer.append(selfCardHolder as SharkBiteHandCardsContainer.SharkBiteHandCardViewHolder)
                        /** 滑动到新加入的手牌 */
                        handCardsContainer.scrollTo(selfCardHolder)
                    }

                    _attachedCardHolders.add(selfCardHolder)
                }
            }
            // If holders ran out partway, the holders already added are removed so the resync
            // below starts from an empty hand.
            if (canRefreshImmediately) {
                /** 直接刷新手牌队列 */
                sharkBiteHandCardsHolder_ths_cardArea?.clear()
                detachAllHandCardHolder()
            }
        } else {
            canRefreshImmediately = true
        }
        if (canRefreshImmediately) {
            /** 直接刷新手牌队列 */
            onReceivedSelfHandCardsSynced(true, curCards)
        }
        refreshHandCardArea(_attachedCardHolders.isNotEmpty(), _isEliminated == true, _outPlayerData)
    }

    /**
     * Animates a card back flying from the deck to another seat. The back view is sized exactly to
     * the deck view and is measured and laid out by hand, because it has not been through a layout
     * pass. The flight starts after a 500 ms delay, while a 200 ms scale from 0 to 1 on the back
     * view starts immediately.
     */
    override fun onReceivedSeatHandCardsAddCard(seatIndex: Int, appendedCards: Array<SharkBiteCard>) {
        val dealDeckLocation = _locationProvider.provideDealDeckViewLocation()?.view
        val animContainer = _animContainer
        if (!_onStop && animContainer?.let { it.width > 0 && it.height > 0 } == true
                && dealDeckLocation?.let { it.width > 0 && it.height > 0 } == true
        ) {
            val builder = ViewTransitionAnimator.Builder(animContainer)
            var haveSeat = false
            var scaleAnimator: ObjectAnimator? = null
            _locationProvider.provideSeatHandCardsLocation(seatIndex)?.view?.let { handCardsView ->
                if (handCardsView.width > 0 && handCardsView.height > 0) {
                    haveSeat = true
                    val back = View(handCardsView.context)
                    back.measure(
                            View.MeasureSpec.makeMeasureSpec(dealDeckLocation.width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(dealDeckLocation.height, View.MeasureSpec.EXACTLY))
                    back.layout(0, 0, dealDeckLocation.width, dealDeckLocation.height)
                    displayViewBackground("shark_bite_card_back.webp", back, false)
                    builder.appendTransition(
                            buildOtherSeatsDealCardFromDeckTransition(
                                    dealDeckLocation,
                                    handCardsView,
                                    AddCardCloneDelegator(back)
                            )
                    )
                    // Both scale axes go from 0 to 1 together, with the emphasized interpolator.
                    scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(back,
                            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
                    ).apply {
                        duration = 200
                        interpolator = generateEmphasizedInterpolator()
                    }
                }
            }
            if (haveSeat) {
                // scaleAnimator is non-null whenever haveSeat is true, because both are set in the
                // same branch.
                playViewTransitionAnimator(builder.build(), 500)
                scaleAnimator?.start()
            }
        }
    }

    /**
     * Plays a single flight between the hand views of the two seats involved in a snatch; the card
     * itself and the stopped flag do not affect it.
     */
    override fun onReceivedOtherHandCardSnatched(card: SharkBiteCard, snatchedSeatIndex: Int, beSnatchedSeatIndex: Int) {
        val animContainer = _animContainer
        var snatchedSeatView: View? = null
        var beSnatchedSeatView: View? = null
        _locationProvider.provideSeatHandCardsLocation(snatchedSeatIndex)?.view?.let { view ->
            snatchedSeatView = view
        }
        _locationProvider.provideSeatHandCardsLocation(beSnatchedSeatIndex)?.view?.let { view ->
            beSnatchedSeatView = view
        }
        if (animContainer?.let { it.width > 0 && it.height > 0 } == true
                && snatchedSeatView?.let { it.width > 0 && it.height > 0 } == true
                && beSnatchedSeatView?.let { it.width > 0 && it.height > 0 } == true
        ) {
            val builder = ViewTransitionAnimator.Builder(animContainer)
            builder.appendTransition(buildOtherSeatsSnatchCardTransition(
                    snatchedSeatView!!,
                    beSnatchedSeatView!!,
                    _dealCardToSeatViewCloneDelegator
            ))
            playViewTransitionAnimator(builder.build())
        }
    }

    /**
     * Animates a swap in which this player takes part. The end anchors are chosen first, then the
     * swap animates only when all six views are present and laid out. With a non-empty hand, every
     * card flies out to the hand anchor and the listener receives the new cards; with an empty
     * hand, only the other seat's flight plays. When stopped or when an anchor is missing, the
     * hand is rebuilt from cardsAfterSwapped.
     */
    override fun onReceivedSelfSeatHandCardsSwap(
        isSelfSwap: Boolean,
        targetSeatIndex: Int,
        cardsBeforeSwapped: Array<SharkBiteCard>,
        cardsAfterSwapped: Array<SharkBiteCard>,
    ) {
        var canRefreshImmediately = _onStop
        val animContainer = _animContainer
        /** 手牌队列第一张卡 */
        val handCardsFirstCardEndView = sharkBiteCardHolder_v_author
        /** 目标座位view */
        val otherSeatAfterSwapped = _locationProvider.provideSeatHandCardsLocation(targetSeatIndex)?.view
        /** 自己牌队列终点坐标 */
        var selfHandCardsEndView: View? = null
        /** 自己卡组牌到别的座位的终点坐标 */
        var otherSeatHandCardView: View? = null

        // Any empty side points both end anchors at the one-side-empty location; for example, a
        // hand [a] swapped for an empty hand uses that single anchor for both flights.
        if (cardsAfterSwapped.isNullOrEmpty() || cardsBeforeSwapped.isEmpty() || _attachedCardHolders.isEmpty()) {
            /** 交换前或交换后的手牌队列是空的 */
            selfHandCardsEndView = _locationProvider.provideOneSideEmptySwapHandCardsLocation()?.view
            otherSeatHandCardView = selfHandCardsEndView
        } else {
            // isSelfSwap decides which of the two swap anchors is this player's end point and
            // which is the other seat's.
            if (isSelfSwap) {
                /** 自己交换牌 */
                selfHandCardsEndView = _locationProvider.provideSwappedHandCardsLocation()?.view
                otherSeatHandCardView = _locationProvider.provideBeSwappedHandCardsLocation()?.view
            } else {
                /** 别人交换牌 */
                selfHandCardsEndView = _locationProvider.provideBeSwappedHandCardsLocation()?.view
                otherSeatHandCardView = _locationProvider.provideSwappedHandCardsLocation()?.view
            }
        }

        // Every anchor must be non-null and laid out. Otherwise nothing animates, and the hand is
        // resynced directly.
        if (!canRefreshImmediately
                && animContainer?.let { it.width > 0 && it.height > 0 } == true
                && handCardsFirstCardEndView?.let { it.width > 0 && it.height > 0 } == true
                && otherSeatAfterSwapped?.let { it.width > 0 && it.height > 0 } == true
                && selfHandCardsEndView?.let { it.width > 0 && it.height > 0 } == true
                && otherSeatHandCardView?.let { it.width > 0 && it.height > 0 } == true
        ) {
            if (_attachedCardHolders.isNotEmpty()) {
                /** 自己手牌交换区域到座位区域 */
                val builder = ViewTransitionAnimator.Builder(animContainer)
                var finalCardHolder: SharkBiteHandCardHolder? = null

                val iterator = _attachedCardHolders.iterator()
                while (iterator.hasNext()) {
                    val cardHolder = iterator.next()
                    // The last holder is kept as finalCardHolder for SelfSeatSwapFirstStageListener.
                    // Every earlier holder returns to the pool as soon as its own flight finishes.
                    val isLastAnimation = !iterator.hasNext()
                    /** 屏蔽点击功能 */
                    cardHolder.setClickEnabled(false)

                    // Each card flies from its own view to the hand anchor over 200 ms with no
                    // fade-out; only the last flight removes its view when it finishes.
                    val transitionBuilder = ViewTransitionAnimator.TransitionBuilder(
                        cardHolder.itemView,
                        sharkBiteCardHolder_v_author
                    )
                            .duration(200)
                            .layoutInterpolator(generateEmphasizedInterpolator())
                            /** 不渐隐消失 */
                            .alphaFadeoutEnabled(false)
                            .transitionType(0)
                            /** 如果是最后一张卡牌的话，移除掉克隆卡牌 */
                            .removeViewWhileFinished(isLastAnimation)
                    // Earlier holders go back to the pool as soon as their own flight finishes,
                    // while the last one is kept for the next stage.
                    if (!isLastAnimation) {
                        transitionBuilder.addTransitionListener(object : ViewTransitionAnimator.TransitionListenerAdapter() {
                            override fun onTransitionFinished() {
                                recycleCardHolder(cardHolder)
                            }
                        })
                    } else {
                        finalCardHolder = cardHolder
                    }
                    /** 自己手牌销毁 */
                    builder.appendTransition(transitionBuilder)

                    // Removed from the attached list right away, so the hand is empty while the
                    // flights run; the transitions and listeners still hold the holders.
                    iterator.remove()
                }

                // finalCardHolder is set whenever the loop runs at least once, which the
                // isNotEmpty check above ensures. It is passed to the next-stage listener wrapped
                // in a Ref.ObjectRef, together with all anchors and the new cards.
                if (!canRefreshImmediately && finalCardHolder?.let { true } == true) {
                    val animator = builder.build()
                    animator.addListener(SelfSeatSwapFirstStageListener(this, cardsAfterSwapped!!, animContainer!!,
                            handCardsFirstCardEndView!!, Ref.ObjectRef<SharkBiteHandCardHolder>().also { it.element = finalCardHolder }, selfHandCardsEndView!!, otherSeatHandCardView!!, otherSeatAfterSwapped!!))
                    /** 就不直接刷新手牌区域了，因为刚刚手牌从队列中飞出去了但是动画为做完 */
                    playViewTransitionAnimator(animator)
                }
            } else {
                /** 只有座位手牌 */
                val builder = ViewTransitionAnimator.Builder(animContainer!!)
                // With an empty own hand and an empty incoming hand, nothing plays and no resync
                // runs, because canRefreshImmediately stays false.
                if (!cardsAfterSwapped.isNullOrEmpty()) {
                    /** 别人手上有一张以上的手牌并且和自己交换，自己手上本来就没有手牌 */
                    builder.appendTransition(buildOtherSeatSwapCardToDeckTransition(
                            otherSeatHandCardView!!,
                            otherSeatAfterSwapped,
                            _dealCardToSeatViewCloneDelegator
                    ))
                    val animator = builder.build()
                    animator.addListener(OtherSeatSwapStageListener(this, cardsAfterSwapped, animContainer,
                            otherSeatHandCardView!!, handCardsFirstCardEndView))
                    /** 就不直接刷新手牌区域了，因为刚刚手牌从队列中飞出去了但是动画为做完 */
                    playViewTransitionAnimator(animator, 200)
                }
            }
        } else {
            // Covers both the stopped state and any missing or unlaid anchor.
            canRefreshImmediately = true
        }

        // The stopped state and missing anchors resync directly. The animated paths hand the new
        // cards to their listeners.
        if (canRefreshImmediately) {
            /** 立即刷新自己手牌区域显示 */
            onReceivedSelfHandCardsSynced(true, cardsAfterSwapped)
        }
    }

    /**
     * Animates a swap between two other seats; this player's hand is not touched, and nothing
     * happens when stopped or when a view is missing. The first-card anchors are the two swap
     * locations when both seats end with cards, and the single one-side-empty location otherwise.
     * One flight is added for the swapping seat's side when the other seat ends with cards, and
     * vice versa. The listener receives all views and both new hands.
     */
    override fun onReceivedSeatHandCardsSwap(
        swapSeatIndex: Int,
        swapSeatAfterCards: Array<SharkBiteCard>,
        beSwapSeatIndex: Int,
        beSwapSeatAfterCards: Array<SharkBiteCard>,
    ) {
        /** 别人换座位之间的牌 */
        val animContainer = _animContainer
        /** 一方没牌时的交换位置 */
        val worldCenterSelfHeadView = _locationProvider.provideOneSideEmptySwapHandCardsLocation()?.view
        if (!_onStop
                && animContainer?.let { it.width > 0 && it.height > 0 } == true
                && worldCenterSelfHeadView?.let { it.width > 0 && it.height > 0 } == true
        ) {
            val swapSeatHandCardsView = _locationProvider.provideSeatHandCardsLocation(swapSeatIndex)?.view
            val beSwapSeatHandCardsView = _locationProvider.provideSeatHandCardsLocation(beSwapSeatIndex)?.view
            /** 换牌座位交换后成员的队列首位卡牌终点坐标 */
            val swapSeatHandCardsFirstView: View?
            /** 被换牌座位交换后成员的队列首位卡牌终点坐标 */
            val beSwapSeatHandCardsFirstView: View?
            if (swapSeatAfterCards.isNotEmpty() && beSwapSeatAfterCards.isNotEmpty()) {
                /** 别人换牌后都有牌 */
                swapSeatHandCardsFirstView = _locationProvider.provideSwappedHandCardsLocation()?.view
                beSwapSeatHandCardsFirstView = _locationProvider.provideBeSwappedHandCardsLocation()?.view
            } else {
                /** 有一方没牌的情况 */
                swapSeatHandCardsFirstView = _locationProvider.provideOneSideEmptySwapHandCardsLocation()?.view
                // With either side empty, both seats share the same anchor.
                beSwapSeatHandCardsFirstView = swapSeatHandCardsFirstView
            }
            if (swapSeatHandCardsView?.let { it.width > 0 && it.height > 0 } == true
                    && beSwapSeatHandCardsView?.let { it.width > 0 && it.height > 0 } == true
                    && swapSeatHandCardsFirstView?.let { it.width > 0 && it.height > 0 } == true
                    && beSwapSeatHandCardsFirstView?.let { it.width > 0 && it.height > 0 } == true
            ) {
                /** 座位间交换手牌需要动画 */
                val builder = ViewTransitionAnimator.Builder(animContainer)
                if (beSwapSeatAfterCards.isNotEmpty()) {
                    builder.appendTransition(
                        buildOtherSeatSwapCardToDeckTransition(
                            swapSeatHandCardsFirstView,
                            swapSeatHandCardsView,
                            _dealCardToSeatViewCloneDelegator
                        )
                    )
                }
                if (swapSeatAfterCards.isNotEmpty()) {
                    builder.appendTransition(
                        buildOtherSeatSwapCardToDeckTransition(
                            beSwapSeatHandCardsFirstView,
                            beSwapSeatHandCardsView,
                            _dealCardToSeatViewCloneDelegator
                        )
                    )
                }
                val animator = builder.build()
                animator.addListener(
                    SwapAnimatorListener(
                        animContainer,
                        swapSeatAfterCards,
                        beSwapSeatHandCardsFirstView,
                        swapSeatHandCardsView,
                        this,
                        beSwapSeatAfterCards,
                        swapSeatHandCardsFirstView,
                        beSwapSeatHandCardsView
                    )
                )
                playViewTransitionAnimator(animator)
            }
        }
    }

    /**
     * Marks each attached holder selected when selectedCards holds a card with its bound id, and
     * deselects the rest; a null array deselects all. For example, with the hand [a, b, c] and
     * selection [b, c], holders b and c are selected and onSelectCard gets c.
     */
    override fun onReceivedSelfSelectedHandCardsChanged(process: Int, selectedCards: Array<SharkBiteCard>?) {
        for (cardHolder in _attachedCardHolders) {
            // firstOrNull followed by ?.let { true } == true turns "a matching card exists" into a
            // Boolean.
            cardHolder.updateSelected(selectedCards?.firstOrNull { card ->
                card?.let { cardHolder.isBindingCard(it.id()) } == true
            }?.let { true } == true, true)
        }
        _handCardsCallback.onSelectCard(selectedCards?.lastOrNull())
    }

    /**
     * Plays one of this player's cards: the holder bound to the card's id stops filtering and
     * clicking, and is removed from the hand. An "escape" card is detached at once and reported
     * finished; any other card flies to the play area with a listener that receives the card, the
     * target seat and the anchors. When stopped, when the anchors are missing, or when no holder
     * matches, the hand is rebuilt from curCards and the card is reported finished.
     */
    override fun onReceivedSelfHandCardPlaying(card: SharkBiteCard, playedSeat: SharkBiteSeatEntity, targetSeat: SharkBiteSeatEntity?, curCards: Array<SharkBiteCard>) {
        var canRefreshImmediately = _onStop
        val animContainer = _animContainer
        val playingCardAreaLocation = _locationProvider.provideCardPlayAreaLocation()?.view
        if (canRefreshImmediately
                || animContainer?.let { it.width > 0 && it.height > 0 } != true
                || playingCardAreaLocation?.let { it.width > 0 && it.height > 0 } != true
        ) {
            canRefreshImmediately = true
        } else {
            val builder = ViewTransitionAnimator.Builder(animContainer)
            var playedBefore = false

            for (i in _attachedCardHolders.indices) {
                val cardHolder = _attachedCardHolders[i]
                if (cardHolder.isBindingCard(card.id())) {
                    /** 清除过滤 */
                    cardHolder.clearAllFilters()
                    /** 屏蔽点击功能 */
                    cardHolder.setClickEnabled(false)
                    playedBefore = true
                    // Cards of type "escape" skip the flight: they are detached and reported
                    // finished here, and the area is refreshed.
                    if (card.type() == "escape") {
                        /** 逃跑牌直接移除 */
                        cardHolder.detach()
                        _handCardsCallback.onReceivedSelfAndOtherSeatPlayCardFinished(card)
                        // removeAt inside the indexed loop is followed by break, so the shifted
                        // indices are never read.
                        _attachedCardHolders.removeAt(i)
                        refreshHandCardArea(_attachedCardHolders.isNotEmpty(), _isEliminated == true, _outPlayerData)
                    } else {
                        builder.appendTransition(buildHandCardsPlayCardToPlayCardAreaTransition(
                                cardHolder.root(),
                                playingCardAreaLocation,
                                SelfHandCardPlayingListener(card, this, animContainer, targetSeat, playingCardAreaLocation)
                        ))
                        _attachedCardHolders.removeAt(i)
                    }
                    // Only the first holder bound to this id is handled; any later duplicate stays
                    // in the hand.
                    break
                }
            }

            if (!playedBefore) {
                canRefreshImmediately = true
            } else {
                /** 播放一张卡的动画 */
                playViewTransitionAnimator(builder.build())
            }
        }

        // Callers are told that the play finished even though no flight ran.
        if (canRefreshImmediately) {
            /** 刷新自己手牌显示 */
            onReceivedSelfHandCardsSynced(true, curCards)
            _handCardsCallback.onReceivedSelfAndOtherSeatPlayCardFinished(card)
        }
    }

    /**
     * Plays another seat's card: a pooled holder is bound to the card, pre-sized and stripped of
     * filters, and its view is cloned for the flight from the seat to the play area. When no
     * flight is possible, the card is reported finished at once. A card of type "never" that
     * targets this player also refreshes the hand area.
     */
    override fun onReceivedSeatHandCardPlaying(seatIndex: Int, card: SharkBiteCard, playedSeat: SharkBiteSeatEntity, targetSeat: SharkBiteSeatEntity?) {
        var canRefreshImmediately = _onStop
        val animContainer = _animContainer
        val playingCardAreaLocation = _locationProvider.provideCardPlayAreaLocation()?.view
        if (!canRefreshImmediately
                && animContainer?.let { it.width > 0 && it.height > 0 } == true
                && playingCardAreaLocation?.let { it.width > 0 && it.height > 0 } == true
        ) {
            val location = _locationProvider.provideSeatHandCardsLocation(seatIndex)?.view
            val cardHolder = provideHandCardHolder()
            // Needs both a holder and a laid-out hand view for the seat; either one missing
            // switches to the immediate path.
            if (cardHolder == null || location?.let { it.width > 0 && it.height > 0 } != true) {
                canRefreshImmediately = true
            } else {
                val realHeight = getParentHeight()
                val builder = ViewTransitionAnimator.Builder(animContainer)
                cardHolder.bindCard(card)
                cardHolder.preInitSize(realHeight)
                cardHolder.clearAllFilters()
                builder.appendTransition(buildOtherSeatsSeatPlayCardToPlayCardAreaTransition(
                        location,
                        playingCardAreaLocation,
                        OnReceivedSeatHandCardPlayingListener(card, targetSeat, this, animContainer, playingCardAreaLocation),
                        PlayingHandCardCloneDelegator(cardHolder)
                ))
                playViewTransitionAnimator(builder.build())
            }
        }

        if (canRefreshImmediately) {
            /** 刷新座位手牌显示 */
            _handCardsCallback.onReceivedSelfAndOtherSeatPlayCardFinished(card)
            if (card.type() == "never") {
                // The target seat is this player when its user id equals
                // SharkBiteConfig.User.provideSelfUserId().
                if (null != targetSeat && null != targetSeat.user && targetSeat.user!!.userId == SharkBiteConfig.User.provideSelfUserId()) {
                    refreshHandCardArea(_attachedCardHolders.isNotEmpty(), _isEliminated == true, _outPlayerData)
                }
            }
        }
    }

    /**
     * The new elimination state and out-player data go straight into refreshHandCardArea, along
     * with whether the hand holds any card.
     */
    override fun onReceivedSelfEliminateStateChanged(isEliminated: Boolean, outedPlayerEntity: SharkBiteOutedPlayerEntity?) {
        refreshHandCardArea(_attachedCardHolders.isNotEmpty(), isEliminated, outedPlayerEntity)
    }

    /**
     * Makes every attached holder visible, except while a self-deal animation is running, whose
     * target holders must stay hidden until their flights land.
     */
    override fun onReceivedRefreshSelfHandCardVisible() {
        if (_isInDealt) {
            return
        }
        if (_attachedCardHolders.size > 0) {
            for (cardHolder in _attachedCardHolders) {
                cardHolder.setShowVisible(true)
            }
        }
    }

    /**
     * Only stores the value; it is read by refreshHandCardArea the next time that method runs.
     */
    override fun onReceivedGameProcessChanged(process: Int) {
        if (_gameProcess != process) {
            _gameProcess = process
        }
    }

    /**
     * The running fade-in of the no-card hint, if any; refreshHandCardArea ends and drops it at
     * the start of each call.
     */
    internal var _noCardFadeIn: ObjectAnimator? = null

    /**
     * Applies the hand, elimination and out-player state to the UI, skipping all work when it
     * equals the state applied last time. Eliminated: the hand and hint are hidden and the panel
     * shows the round, tooth and played-card counts, or zeros without data. Not eliminated: the
     * panel is dismissed and the hand is shown; an empty hand during process 4 or 5 hides the
     * container and fades the hint in.
     */
    fun refreshHandCardArea(hasCard: Boolean, isEliminated: Boolean, outPlayerData: SharkBiteOutedPlayerEntity?) {
        // Listeners are removed before end(), so finishing an old fade does not run its
        // NoCardHintFadeListener.
        _noCardFadeIn?.let {
            _noCardFadeIn = null
            it.removeAllListeners()
            /** 强制进入播放状态完毕 */
            it.end()
        }
        // The state is compared after the fade is ended, so a repeated call still cuts a running
        // fade short; the out-player data is compared with ==.
        if (_hasCard != null && _hasCard == hasCard
                && _isEliminated != null && _isEliminated == isEliminated
                && _outPlayerData == outPlayerData
        ) {
            /** 状态与UI一致 */
            return
        }
        _hasCard = hasCard
        _isEliminated = isEliminated
        _outPlayerData = outPlayerData
        if (isEliminated) {
            /** 淘汰中 */
            sharkBiteHandCardsHolder_ths_cardArea?.visibility = View.GONE
            sharkBiteHandCardsHolder_tv_noCardHint?.visibility = View.GONE
            if (outPlayerData != null) {
                _handCardsEliminateHolder?.show(outPlayerData.roundNum, outPlayerData.toothNum, outPlayerData.playedCardNum)
            } else {
                _handCardsEliminateHolder?.show(0, 0, 0)
            }
        } else {
            if (!hasCard) {
                /** 没有牌 */
                _handCardsEliminateHolder?.dismiss()
                // Only process values 4 and 5 pass this check.
                if (_gameProcess > 3 && _gameProcess < 6) {
                    sharkBiteHandCardsHolder_tv_noCardHint?.let {
                        // The hint's alpha goes from 0 to 1 over 200 ms; this branch sets no
                        // visibility on the hint itself.
                        _noCardFadeIn = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f).apply {
                            duration = 200
                            interpolator = generateEmphasizedInterpolator()
                            addListener(NoCardHintFadeListener(it, this@SharkBiteHandCardsAreaHolder))
                        }
                        _noCardFadeIn?.start()
                    }
                    sharkBiteHandCardsHolder_ths_cardArea?.visibility = View.GONE
                } else {
                    // Outside process 4 and 5, an empty hand leaves the empty container visible
                    // and hides the hint.
                    sharkBiteHandCardsHolder_tv_noCardHint?.visibility = View.GONE
                    sharkBiteHandCardsHolder_ths_cardArea?.visibility = View.VISIBLE
                }
            } else {
                /** 有牌 */
                _handCardsEliminateHolder?.dismiss()
                sharkBiteHandCardsHolder_tv_noCardHint?.visibility = View.GONE
                sharkBiteHandCardsHolder_ths_cardArea?.visibility = View.VISIBLE
            }
        }
    }

    /** 获取回收或创建手牌卡 */
    fun provideHandCardHolder(): SharkBiteHandCardHolder? {
        // poll() does not block and returns null on an empty pool, in which case a new holder is
        // inflated with the container as its parent.
        var cardHolder: SharkBiteHandCardHolder? = _cardRecyclerPool.poll()
        if (cardHolder == null) {
            val handCardsContainer = sharkBiteHandCardsHolder_ths_cardArea
            // Null is returned only when the pool is empty and the container does not exist yet.
            if (handCardsContainer == null) {
                return null
            } else {
                cardHolder = SharkBiteHandCardHolder(LayoutInflater.from(handCardsContainer.context), handCardsContainer as ViewGroup, _handCardHolderListener)
            }
        }
        // Filters are reapplied on every hand-out, so a pooled holder does not keep filters from
        // its previous use.
        cardHolder.setSelectableTypeFilters(_selectableCardTypeFilters)
        return cardHolder
    }

    /**
     * Detaches, unbinds and disables the holder, then pools it; null is ignored. It does not touch
     * _attachedCardHolders, so callers remove the holder from that list themselves.
     */
    internal fun recycleCardHolder(handCardHolder: SharkBiteHandCardHolder?) {
        handCardHolder?.let {
            it.detach()
            it.bindCard(null)
            it.setClickEnabled(false)
            // The queue is unbounded, so offer always adds the holder.
            _cardRecyclerPool.offer(it)
        }
    }

    /**
     * Cancels the running animators, unbinds every attached holder without pooling it, then
     * empties the pool and the container; later holders are freshly inflated.
     */
    private fun releaseAllHandCardHolder() {
        clearAllViewTransitionAnimators()
        val iterator = _attachedCardHolders.iterator()
        while (iterator.hasNext()) {
            iterator.next().apply {
                detach()
                bindCard(null)
                setClickEnabled(false)
            }
            iterator.remove()
        }
        _cardRecyclerPool.clear()
        sharkBiteHandCardsHolder_ths_cardArea?.clear()
    }

    /** 创建卡牌背面背景view */
    private fun provideHandCardBackgroundView(context: Context, w: Int, h: Int): View {
        val view = View(context)
        displayViewBackground("shark_bite_card_back.webp", view, false)
        view.layoutParams = ViewGroup.LayoutParams(w, h)
        if (w > 0 && h > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, w, h)
        }
        return view
    }

    /**
     * A null animContainer fails the laid-out checks, so every animated path falls back to its
     * non-animated handling.
     */
    constructor(
        dependencyActivity: FragmentActivity,
        container: ViewGroup?,
        animContainer: ViewGroup?,
        intent: Intent?,
        console: SharkBiteGameConsole,
        locationProvider: SharkBiteGameLocationProvider,
        handCardsCallback: HandCardsCallback
    ) : super(dependencyActivity, container, intent) {
        _console = console
        _locationProvider = locationProvider
        _handCardsCallback = handCardsCallback
        _animContainer = animContainer
    }

    @JvmOverloads
    fun playViewTransitionAnimator(animator: ViewTransitionAnimator?, delay: Long = 0L) {
        if (animator == null) {
            return
        }
        _playingViewTransitionAnimators.add(animator)
        animator.addListener(_viewTransitionAnimatorRunningListener)
        animator.start(delay)
    }

    /**
     * Cancels the running animators first, so no flight still uses the holders, then removes each
     * holder from the list and returns it to the pool.
     */
    private fun detachAllHandCardHolder() {
        clearAllViewTransitionAnimators()
        val iterator = _attachedCardHolders.iterator()
        while (iterator.hasNext()) {
            iterator.next().apply {
                iterator.remove()
                recycleCardHolder(this)
            }
        }
    }


    /**
     * The LinkedBlockingQueue iterator is weakly consistent, so the queue changing while animators
     * are cancelled does not throw ConcurrentModificationException.
     */
    private fun clearAllViewTransitionAnimators() {
        val iterator = _playingViewTransitionAnimators.iterator()
        while (iterator.hasNext()) {
            iterator.next().apply {
                cancel()
                iterator.remove()
            }
        }
    }

    /**
     * Ends the stored fade animation if there is one, then drops every card holder and the pool.
     */
    override fun onViewDestroyed(contentView: View) {
        super.onViewDestroyed(contentView)
        _viewTeammateHandCardsButtonFadeInAnimation?.end()
        _viewTeammateHandCardsButtonFadeInAnimation = null
        releaseAllHandCardHolder()
    }

    private var _viewTeammateHandCardsButtonFadeInAnimation: Animator? = null

    /**
     * The location of the last card in the hand marks the hand's tail; with no cards, the fixed
     * anchor view is used.
     */
    fun privateHandCardAuthor(): ViewLocationProvider {
        return if (_attachedCardHolders.size > 0) {
            /** 取尾部的卡作为手牌队列展示尾部 */
            val holder = _attachedCardHolders[_attachedCardHolders.size - 1]
            ViewLocationProvider(holder.root())
        } else {
            ViewLocationProvider(sharkBiteCardHolder_v_author)
        }
    }

    /**
     * Returns the holder bound to the card's id, or else the last holder, and null only when the
     * hand is empty. For example, with the hand [a, b, c], card b gives b, while card d or null
     * gives c.
     */
    fun privateLastHandCardHolder(card: SharkBiteCard?): SharkBiteHandCardHolder? {
        var holder: SharkBiteHandCardHolder? = null
        /** 取尾部的卡作为手牌队列展示尾部 */
        if (_attachedCardHolders.size > 0) {
            /** 先找绑定该卡的手牌 */
            val size = _attachedCardHolders.size
            for (index in 0 until size) {
                val holderCard = _attachedCardHolders[index].getBindCard()
                if (card != null && holderCard != null && holderCard.id() == card.id()) {
                    holder = _attachedCardHolders[index]
                    break
                }
            }
            if (holder == null) {
                holder = _attachedCardHolders[_attachedCardHolders.size - 1]
            }
        }
        return holder
    }
}
