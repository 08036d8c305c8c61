package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationCalibrator
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.CardSkillAttackSeatResource
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.sub.EnergyCardHintHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.HandCardsAreaDiscardingProcessHintHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.HandCardsAreaEliminateHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.HandCardsAreaPlayingProcessHintHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.HandCardsAreaSelectTargetHintHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.TeammateHandCardsHolder
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.atan
import kotlin.math.roundToInt

/**
 * Implements the hand-cards area view of the contract. The console is handed to the presenter.
 * locationProvider supplies the deal deck, discard pile, play areas and seat views that every
 * transition needs. handCardsTransitionCallback is told when discard animators start, right after
 * a snatch animation starts, when a card skill reaches a seat, and when an examine-response card
 * finishes. gameListener, which may be null, receives chat-area bottom offsets and toggles for
 * fading out the bottom area.
 */
class SingerDuelHandCardsAreaHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    intent: Intent?,
    private val console: SingerDuelGameConsole,
    private val locationProvider: SingerDuelGameLocationProvider,
    private val handCardsTransitionCallback: HandCardsTransitionCallback,
    private val gameListener: VoiceChatRoomGameHolderListener?
) : BaseMVPFrameHolder<SingerDuelHandCardsAreaContract.IView, SingerDuelHandCardsAreaContract.IPresenter, SingerDuelHandCardsAreaContract.IModel>(
    dependencyActivity, container, intent
), SingerDuelHandCardsAreaContract.IView {

    /**
     * Holds detached, unbound holders for reuse: recycleCardHolder offers into it and
     * provideHandCardHolder polls from it before inflating a new one. releaseAllHandCardHolder
     * clears it, so the holders it had are not reused after a release.
     */
    private val cardRecyclerPool: LinkedBlockingQueue<SingerDuelHandCardHolder>
        by lazy {
            LinkedBlockingQueue<SingerDuelHandCardHolder>()
        }
    /**
     * Holders currently in the hand, in the same order as their anchors, so the holder at list
     * position i belongs on cardAnchors[i] once transitions finish. The removal loops in shuffle,
     * discard and play rely on this order to work out which anchor each remaining card slides to.
     */
    private val attachedCardHolders: LinkedList<SingerDuelHandCardHolder>
        by lazy {
            LinkedList<SingerDuelHandCardHolder>()
        }
    /**
     * The teammate hand-cards popup while it is shown. It is replaced on each
     * onReceivedViewTransitionCards call, and it is detached and cleared when a card is selected
     * or when the hand is lost.
     */
    internal var viewTeammateHandCardsHolder: TeammateHandCardsHolder? = null
    /**
     * Every animator started through playViewTransitionAnimator is added here, so
     * clearAllViewTransitionAnimators can cancel whatever is in flight before the hand is rebuilt
     * or released.
     */
    internal val playingViewTransitionAnimators: LinkedBlockingQueue<ViewTransitionAnimator>
        by lazy {
            LinkedBlockingQueue<ViewTransitionAnimator>()
        }
    /**
     * A single listener instance, built with this holder, that is added to each animator started
     * by playViewTransitionAnimator.
     */
    private val viewTransitionAnimatorRunningListener: ViewTransitionAnimator.AnimatorListener
        by lazy {
            RunningAnimatorListener(this)
        }
    /**
     * A single clone delegator shared by all other-seat transitions (deal, shuffle, discard and
     * snatch), because those move a generic card clone rather than a real hand-card holder.
     */
    private val dealCardToSeatViewCloneDelegator: ViewTransitionAnimator.ViewCloneDelegator
        by lazy {
            DealCardCloneDelegatorFactory()
        }
    /**
     * Scratch buffer for getLocationInWindow. Every call overwrites it, so each reading is copied
     * into a local before the next call. The layout listener and buildCardAttackSeatAnimator both
     * depend on that order.
     */
    private val location: IntArray by lazy { IntArray(2) }

    /**
     * Seven slot views taken from the layout in order card0 to card6. The card at hand position i
     * is placed on slot i, and the array size is the hard limit on how many cards can be shown.
     */
    private var cardAnchors: Array<View>? = null
    /**
     * Index of the last occupied slot, where -1 means no card is shown. Change it only through
     * updateLastCardAnchorIndex, so that the popup anchor constraint and the playing hint follow
     * it.
     */
    private var curLastCardAnchorIndex: Int = -1

    /**
     * Views below are filled by findViews during onCreateView and remain null until then. Every
     * use goes through a null check.
     */
    private var singerDuelHandCardsHolder_cl_root: ConstraintLayout? = null
    private var singerDuelHandCardsHolder_v_selectingCardDesc: View? = null
    private var singerDuelHandCardsHolder_tv_selectingCardDesc: TextView? = null
    /**
     * Top edge of the hand area. Its window y minus the bottom bar guide's window y gives
     * targetChatAreaBottomOffset.
     */
    private var singerDuelHandCardsHolder_s_handCardsTop: Space? = null
    private var singerDuelHandCardsHolder_gl_bottomBar: Guideline? = null
    /**
     * Invisible view the teammate popup attaches to. updateLastCardAnchorIndex switches its top
     * constraint between the teammate button and the first card slot.
     */
    private var singerDuelHandCardsHolder_s_viewTeammateHandCardsPopupAnchor: Space? = null
    internal var singerDuelHandCardsHolder_tv_viewTeammateHandCards: TextView? = null
    /**
     * Overlay shown while the local player is eliminated. It is created in findViews and dismissed
     * and dropped in onViewDestroyed.
     */
    private var eliminatedHolder: HandCardsAreaEliminateHolder? = null
    private var discardingProcessHintHolder: HandCardsAreaDiscardingProcessHintHolder? = null
    private var playingProcessHintHolder: HandCardsAreaPlayingProcessHintHolder? = null
    private var selectTargetHintHolder: HandCardsAreaSelectTargetHintHolder? = null
    private var energyCardHintHolder: EnergyCardHintHolder? = null

    /**
     * Signed offset in window pixels from the bottom bar guide to the top of the hand, recomputed
     * on every layout of the hand-top view. It is the value the chat bottom moves to while the
     * hand is shown.
     */
    private var targetChatAreaBottomOffset: Int = 0
    /**
     * Last offset sent to gameListener. An animated change starts from this value, so consecutive
     * animations continue smoothly instead of jumping.
     */
    private var curChatAreaBottomOffset: Int = 0
    /**
     * Running offset animator, or null. The layout listener re-applies the offset only while this
     * is null, so a new layout does not interrupt a running animation.
     */
    private var curChatAreaBottomOffsetAnimator: ValueAnimator? = null
    /**
     * Whether the offset should currently apply. The layout listener replays it after sizes
     * change.
     */
    private var curHasChatAreaBottomOffset: Boolean = false
    /**
     * At most one of the two fade animators is non-null after showOrDismissSelectingCardDesc
     * returns. The non-null one tells which state was last requested.
     */
    private var selectingCardDescFadeInAnimation: ValueAnimator? = null
    private var selectingCardDescFadeOutAnimation: ValueAnimator? = null
    /**
     * Kept so that holders handed out later by provideHandCardHolder get the same selectable-type
     * filter as the ones already attached.
     */
    private var selectableCardTypeFilters: IntArray? = null
    /**
     * Kept for the same reason for the invisible-card filter. invisibleHandCards both stores it
     * and applies it.
     */
    private var invisibleHandCardIds: IntArray? = null

    /**
     * One listener instance shared by every holder created in provideHandCardHolder, which is why
     * it is passed to each holder's constructor.
     */
    private val handCardHolderListener: SingerDuelHandCardHolder.SingerDuelHandCardListener
        by lazy {
            HandCardClickListener(this)
        }

    /**
     * Click handler for the view-teammate-cards button. It is set only while
     * onReceivedCanViewTeammateHandCardsStateChanged allows viewing.
     */
    private val clickListener: View.OnClickListener by lazy {
        HandCardsAreaClickListener(
            this
        )
    }
    /**
     * Kept so the fade-in can be ended when the button is hidden or the view is destroyed.
     */
    private var viewTeammateHandCardsButtonFadeInAnimation: Animator? = null

    /**
     * Creates the presenter, giving it the game console that emits the callbacks handled below.
     */
    override fun providePresenter(): SingerDuelHandCardsAreaContract.IPresenter =
        SingerDuelHandCardsAreaPresenter(console)

    override fun provideModel(): SingerDuelHandCardsAreaContract.IModel = SingerDuelHandCardsAreaModel()

    /**
     * Inflates without attaching to the container, then wires every view field and the slot array
     * through findViews before returning.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.holder_singer_duel_hand_cards, container, false).also {
            findViews(it)
        }
    }

    /**
     * Tear-down order: the eliminate overlay is dismissed, the button fade is ended, all holders
     * are released (which cancels animators and empties the pool), and the chat offset is reset to
     * 0 at once with no animation, so the chat area does not stay raised.
     */
    override fun onViewDestroyed(contentView: View) {
        super.onViewDestroyed(contentView)
        eliminatedHolder?.dismiss()
        eliminatedHolder = null
        viewTeammateHandCardsButtonFadeInAnimation?.let {
            it.end()
        }
        viewTeammateHandCardsButtonFadeInAnimation = null
        releaseAllHandCardHolder()
        offsetChatAreaBottom(false, false)
    }



    /**
     * Shows or hides the eliminate overlay. Nothing happens if onCreateView has not run, because
     * eliminatedHolder is still null then.
     */
    override fun onReceivedSelfEliminateStateChanged(isEliminated: Boolean) {
        if (isEliminated) {
            eliminatedHolder?.show()
        } else {
            eliminatedHolder?.dismiss()
        }
    }

    /**
     * When viewing is allowed, the button becomes visible and clickable and a fade-in plays if the
     * config builds one, which may be null. When it is not allowed, the fade-in is ended first so
     * it does not keep animating a hidden view, and then the button is hidden and made
     * unclickable.
     */
    override fun onReceivedCanViewTeammateHandCardsStateChanged(canView: Boolean) {
        singerDuelHandCardsHolder_tv_viewTeammateHandCards?.let {
            if (canView) {
                it.visibility = View.VISIBLE
                it.setOnClickListener(clickListener)
                val fadeInAnimation =
                    SingerDuelConfig.Animation.Others.buildViewTeammateHandCardsButtonFadeInAnimation(
                        it
                    )
                viewTeammateHandCardsButtonFadeInAnimation = fadeInAnimation
                fadeInAnimation?.start()
            } else {
                viewTeammateHandCardsButtonFadeInAnimation?.let {
                    it.end()
                }
                viewTeammateHandCardsButtonFadeInAnimation = null
                it.visibility = View.GONE
                it.setOnClickListener(null)
                it.isClickable = false
            }
        }
    }

    /**
     * Creates a new popup with the teammate's cards each time and attaches it to the popup anchor,
     * whose vertical constraint follows the hand through updateLastCardAnchorIndex. Nothing is
     * shown when the root or anchor views are missing.
     */
    override fun onReceivedViewTeammateHandCards(teammateHandCards: Array<SingerDuelCard>) {
        val anchor = singerDuelHandCardsHolder_s_viewTeammateHandCardsPopupAnchor
        val root = singerDuelHandCardsHolder_cl_root
        if (root != null && anchor != null) {
            viewTeammateHandCardsHolder =
                TeammateHandCardsHolder(root, teammateHandCards).also {
                    it.attach(anchor.id)
                }
        }
    }

    /**
     * Stores the filter and pushes it to each attached holder. Holders added later get it through
     * provideHandCardHolder.
     */
    override fun onReceivedSelfHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?) {
        this.selectableCardTypeFilters = selectableCardTypeFilters
        attachedCardHolders.forEach {
            it.setSelectableTypeFilters(selectableCardTypeFilters)
        }
    }

    /**
     * Rebuilds the hand from scratch with no animation. detachAllHandCardHolder cancels animators,
     * recycles holders and trims the slot index to -1. Each card then takes the next free slot in
     * order, so 3 cards occupy slots 0 to 2 and leave curLastCardAnchorIndex at 2. When the player
     * cannot hold cards, everything is released, the chat offset drops to 0, and the teammate
     * popup and card description are closed.
     */
    override fun onReceivedSelfHandCardsSynced(canHasCards: Boolean, cards: Array<SingerDuelCard>?) {
        if (canHasCards) {
            detachAllHandCardHolder()
            // A null or empty array skips the loop. The label lets an overflowing card skip only
            // itself while the loop continues with the remaining cards.
            cards?.takeIf { it.isNotEmpty() }?.forEach setting@{ card ->
                val anchor = nextCardAnchor()
                val cardHolder = provideHandCardHolder()
                if (anchor == null || cardHolder == null) {
                    // 卡牌数量跟锚点数量已经对应,出现此情况表示卡牌数量超出了锚点数量的限制
                    trimCardAnchor()
                    return@setting
                }
                // The card is bound before the holder is attached to its slot. The holder is
                // appended last so that list order matches slot order.
                cardHolder.bindCard(card)
                cardHolder.attach(anchor.id)
                cardHolder.setClickEnabled(true)
                attachedCardHolders.add(cardHolder)
            }
            // Applies the hand offset immediately whenever holding cards is allowed, even when no
            // card was placed.
            offsetChatAreaBottom(true, false)
        } else {
            releaseAllHandCardHolder()
            offsetChatAreaBottom(false, false)
            viewTeammateHandCardsHolder?.let {
                it.detach()
            }
            viewTeammateHandCardsHolder = null
            showOrDismissSelectingCardDesc(false)
        }
    }

    /**
     * Same rebuild as onReceivedSelfHandCardsSynced, used while the game finishes. When cards are
     * no longer allowed, the chat offset animates back to 0 instead of jumping, and the teammate
     * popup and card description are left as they are.
     */
    override fun onReceivedSelfHandCardsSyncedByGameFinishing(
        canHasCards: Boolean,
        cards: Array<SingerDuelCard>?
    ) {
        if (canHasCards) {
            detachAllHandCardHolder()
            // detachAllHandCardHolder has already trimmed, and with an empty list this call leaves
            // the index at -1.
            trimCardAnchor()
            cards?.takeIf { it.isNotEmpty() }?.forEach setting@{ card ->
                val anchor = nextCardAnchor()
                val cardHolder = provideHandCardHolder()
                if (anchor == null || cardHolder == null) {
                    // 卡牌数量跟锚点数量已经对应,出现此情况表示卡牌数量超出了锚点数量的限制
                    trimCardAnchor()
                    return@setting
                }
                cardHolder.bindCard(card)
                cardHolder.attach(anchor.id)
                cardHolder.setClickEnabled(true)
                attachedCardHolders.add(cardHolder)
            }
            offsetChatAreaBottom(true, false)
        } else {
            releaseAllHandCardHolder()
            offsetChatAreaBottom(false, true)
        }
    }

    /**
     * Marks each attached holder as selected exactly when its bound card id appears in
     * selectedCards. A null or empty array unselects all holders. The description of the selected
     * card fades in or out, and any selection closes the teammate popup.
     */
    override fun onReceivedSelfSelectedHandCardsChanged(
        @SingerDuelConfig.GameProcess process: Int,
        selectedCards: Array<SingerDuelCard>?
    ) {
        attachedCardHolders.forEach { cardHolder ->
            cardHolder.updateSelected(selectedCards?.takeIf { it.isNotEmpty() }
                ?.any {
                    cardHolder.isBindingCard(it.id())
                }
                ?: false, true)
        }
        // With several cards selected, only the last one's description is shown. For example,
        // selecting [A, B] shows B's text.
        val card = selectedCards?.lastOrNull()
        if (card != null) {
            singerDuelHandCardsHolder_tv_selectingCardDesc?.let {
                it.text = CommonUtils.fromHtmlWithLineBreak(
                    it.resources.getString(card.descRes())
                )
                // If the fade-in already exists, showOrDismissSelectingCardDesc returns early, so
                // choosing another card swaps the text without replaying the fade.
                showOrDismissSelectingCardDesc(true)
            }
        } else {
            showOrDismissSelectingCardDesc(false)
        }
        if (selectedCards?.isNotEmpty() == true) {
            viewTeammateHandCardsHolder?.let {
                it.detach()
            }
            viewTeammateHandCardsHolder = null
        }
    }

    /**
     * Animates newly dealt cards from the deal deck into the next free slots. The container and
     * the deck view both need a non-zero size, because the transitions are computed from real
     * layout. Otherwise the method falls back to a plain sync.
     */
    override fun onReceivedSelfHandCardsDealt(cards: Array<SingerDuelCard>) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDealDeckViewLocation()?.view
        if (container != null && container.width > 0 && container.height > 0
            && originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            val animatorBuilder = ViewTransitionAnimator.Builder(container)
            val transitionBuilders =
                mutableListOf<ViewTransitionAnimator.TransitionBuilder>()
            // For each card, takes a slot and a holder, sizes the holder to the slot before it is
            // measured by the transition, binds the card, and queues a deck-to-slot transition
            // that carries the holder and its slot id. The holder joins attachedCardHolders at
            // once, so the list reflects the new hand while the cards are still flying. The block
            // returns true if any card lacks a slot, a laid-out slot or a holder.
            val needSyncData: Boolean = cards.run {
                for (card in this) {
                    val anchor = nextCardAnchor()
                    val cardHolder = provideHandCardHolder()
                    if (cardHolder == null || anchor == null || anchor.width <= 0 || anchor.height <= 0) {
                        // 卡牌数量跟锚点数量已经对应,出现此情况表示卡牌数量超出了锚点数量的限制
                        recycleCardHolder(cardHolder)
                        trimCardAnchor()
                        return@run true
                    }
                    cardHolder.preInitSize(anchor.width, anchor.height)
                    cardHolder.bindCard(card)
                    transitionBuilders += SingerDuelConfig.Animation.Card.buildHandCardsDealCardFromDeckTransition(
                        originDeckView,
                        anchor,
                        HandCardToSelfTransitionListener(
                            cardHolder,
                            anchor.id
                        ),
                        SelfHandCardsDealtCloneDelegator(cardHolder)
                    )
                    attachedCardHolders.add(cardHolder)
                }
                return@run false
            }
            // On overflow, the queued transitions are dropped and the holders added in the loop
            // are recycled before the plain rebuild from cards.
            if (needSyncData) {
                transitionBuilders.clear()
                detachAllHandCardHolder()
                // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
                onReceivedSelfHandCardsSynced(true, cards)
            } else if (transitionBuilders.isNotEmpty()) {
                transitionBuilders.forEach {
                    animatorBuilder.appendTransition(it)
                }
                animatorBuilder.build().also {
                    it.addListener(SelfHandCardsDealtAnimatorListener())
                }.run {
                    playViewTransitionAnimator(this)
                }
                // The chat bottom animates up together with the dealt cards.
                offsetChatAreaBottom(true, true)
            }
        } else {
            // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
            onReceivedSelfHandCardsSynced(true, cards)
        }
    }

    /**
     * Handles a shuffle of the local hand. Removed cards fly to the deal deck, remaining cards
     * slide left to close the gaps, and appended cards fly in from the deck into the freed slots
     * after SHUFFLE_CARD_FROM_DECK_DELAY. This needs the container, the slots and the deck laid
     * out, and otherwise it syncs to curCards.
     */
    override fun onReceivedSelfHandCardsShuffled(
        curCards: Array<SingerDuelCard>,
        removedCards: Array<SingerDuelCard>,
        appendedCards: Array<SingerDuelCard>
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDealDeckViewLocation()?.view
        if (container != null && cardAnchors != null && container.width > 0 && container.height > 0 &&
            originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            var index: Int = -1
            val returnViewAnimatorBuilder = ViewTransitionAnimator.Builder(container)
            // Counts, as a negative number, how many holders before the current one were removed.
            // Each surviving holder after a removal moves to slot index + removeCardIndex.
            var removeCardIndex = 0
            val needSyncData: Boolean = attachedCardHolders.run {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val cardHolder = iterator.next()
                    index += 1
                    // when(true) tests the branch conditions in order and takes the first true
                    // one. So a removed card is handled before the shift check, and cards before
                    // the first removal keep their slots.
                    when (true) {
                        removedCards.any {
                            cardHolder.isBindingCard(it.id())
                        } -> {
                            // 摇匀 卡牌回库动画
                            cardHolder.setClickEnabled(false)
                            returnViewAnimatorBuilder.appendTransition(
                                SingerDuelConfig.Animation.Card.buildHandCardsShuffleCardToDeckTransition(
                                    cardHolder.root(),
                                    originDeckView,
                                    HandCardToDeckTransitionListener(
                                        cardHolder,
                                        this@SingerDuelHandCardsAreaHolder
                                    )
                                )
                            )
                            // Worked example: with holders in slots 0 to 4 and the cards in slots
                            // 1 and 3 removed, slot 0 stays, slot 1 leaves (the counter becomes
                            // -1), slot 2 moves to 1, slot 3 leaves (the counter becomes -2), and
                            // slot 4 moves to 2. iterator.remove keeps the list in the new slot
                            // order.
                            removeCardIndex -= 1
                            iterator.remove()
                        }
                        (removeCardIndex < 0) -> {
                            // 摇匀 覆盖卡牌动画
                            val cardAnchor = queryCardAnchor(index + removeCardIndex) ?: return@run true
                            // The covering transition moves the holder's view to the slot it
                            // shifts into, and it carries that slot id for the holder. A slot
                            // lookup that fails makes the block return true, which forces a sync.
                            returnViewAnimatorBuilder.appendTransition(
                                SingerDuelConfig.Animation.Card.buildHandCardCoveringTransition(
                                    cardHolder.root(),
                                    cardAnchor,
                                    HandCardToSelfTransitionListener(
                                        cardHolder,
                                        cardAnchor.id
                                    )
                                )
                            )
                        }
                        else -> {
                            // removeCardIndex >= 0, 卡牌位置不变, 可以不需要处理
                        }
                    }
                }
                return@run false
            }

            // The list is now shorter, so the slot index is pulled back to the last surviving
            // card. In the example above it becomes 2, and appended cards then take slots 3, 4 and
            // so on.
            trimCardAnchor()

            val appendViewAnimatorBuilder = ViewTransitionAnimator.Builder(container)
            // Same slot, holder and size preparation as in dealing, but with the shuffle-from-deck
            // transition. Any shortage returns true.
            val appendNeedSyncData: Boolean = appendedCards.run {
                for (card in appendedCards) {
                    val anchor = nextCardAnchor()
                    val cardHolder = provideHandCardHolder()
                    if (cardHolder == null || anchor == null || anchor.width <= 0 || anchor.height <= 0) {
                        // 卡牌数量跟锚点数量已经对应,出现此情况表示卡牌数量超出了锚点数量的限制
                        trimCardAnchor()
                        recycleCardHolder(cardHolder)
                        return@run true
                    }
                    cardHolder.preInitSize(anchor.width, anchor.height)
                    cardHolder.bindCard(card)
                    appendViewAnimatorBuilder.appendTransition(
                        SingerDuelConfig.Animation.Card.buildHandCardsShuffleCardFromDeckTransition(
                            originDeckView,
                            anchor,
                            HandCardToSelfTransitionListener(
                                cardHolder,
                                anchor.id
                            ), SelfHandCardsShuffledCloneDelegator(cardHolder)
                        )
                    )
                    attachedCardHolders.add(cardHolder)
                }
                return@run false
            }
            // Any failure in either pass discards all of this animation work and rebuilds from
            // curCards, which is the full hand after the shuffle.
            if (needSyncData || appendNeedSyncData) {
                detachAllHandCardHolder()
                // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
                onReceivedSelfHandCardsSynced(true, curCards)
            } else {
                // The removal and covering animator starts at once. The appended cards start after
                // SHUFFLE_CARD_FROM_DECK_DELAY, so new cards arrive after the old ones have left.
                playViewTransitionAnimator(returnViewAnimatorBuilder.build())
                appendViewAnimatorBuilder.build().also {
                    it.addListener(SelfHandCardsShuffledAnimatorListener())
                }.run {
                    playViewTransitionAnimator(this, SingerDuelConfig.Animation.Card.SHUFFLE_CARD_FROM_DECK_DELAY)
                }
            }
        } else {
            // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
            onReceivedSelfHandCardsSynced(true, curCards)
        }
    }

    /**
     * Deals extra cards before a play. It animates only appendedCards into the next free slots,
     * and it syncs to curCards when the layout is not ready or the slots run out. Unlike
     * onReceivedSelfHandCardsDealt, it leaves the chat offset unchanged.
     */
    override fun onReceivedSelfHandCardsDealtBeforePlay(
        curCards: Array<SingerDuelCard>,
        appendedCards: Array<SingerDuelCard>
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDealDeckViewLocation()?.view
        if (container != null && container.width > 0 && container.height > 0 &&
            originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            val animatorBuilder = ViewTransitionAnimator.Builder(container)
            val transitionBuilders =
                mutableListOf<ViewTransitionAnimator.TransitionBuilder>()
            val needSyncData: Boolean = appendedCards.run {
                for (card in this) {
                    val anchor = nextCardAnchor()
                    val cardHolder = provideHandCardHolder()
                    if (cardHolder == null || anchor == null || anchor.width <= 0 || anchor.height <= 0) {
                        // 卡牌数量跟锚点数量已经对应,出现此情况表示卡牌数量超出了锚点数量的限制
                        trimCardAnchor()
                        recycleCardHolder(cardHolder)
                        return@run true
                    }
                    cardHolder.preInitSize(anchor.width, anchor.height)
                    cardHolder.bindCard(card)
                    transitionBuilders += SingerDuelConfig.Animation.Card.buildHandCardsDealCardFromDeckTransition(
                        originDeckView,
                        anchor,
                        HandCardToSelfTransitionListener(
                            cardHolder,
                            anchor.id
                        ),
                        SelfHandCardsDealtBeforePlayCloneDelegator(cardHolder)
                    )
                    attachedCardHolders.add(cardHolder)
                }
                return@run false
            }
            if (needSyncData) {
                transitionBuilders.clear()
                detachAllHandCardHolder()
                // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
                onReceivedSelfHandCardsSynced(true, curCards)
            } else if (transitionBuilders.isNotEmpty()) {
                transitionBuilders.forEach {
                    animatorBuilder.appendTransition(it)
                }
                animatorBuilder.build().also {
                    it.addListener(SelfHandCardsDealtBeforePlayAnimatorListener())
                }.run {
                    playViewTransitionAnimator(this)
                }
            }
        } else {
            // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
            onReceivedSelfHandCardsSynced(true, curCards)
        }
    }

    /**
     * Animates discarded cards from the hand to the discard pile and slides the rest left, using
     * the same removal counter as the shuffle. Unlike the shuffle, no slot array check is made up
     * front, and a failed slot lookup forces a sync to curCards.
     */
    override fun onReceivedSelfHandCardsDiscarded(
        curCards: Array<SingerDuelCard>,
        removedCards: Array<SingerDuelCard>
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDiscardDeckLocation()?.view
        if (container != null && container.width > 0 && container.height > 0 &&
            originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            var index: Int = -1
            val returnViewAnimatorBuilder = ViewTransitionAnimator.Builder(container)
            var removeCardIndex = 0
            val needSyncData: Boolean = attachedCardHolders.run {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val cardHolder = iterator.next()
                    index += 1
                    when (true) {
                        removedCards.any {
                            cardHolder.isBindingCard(it.id())
                        } -> {
                            // 弃牌 卡牌移至弃牌堆动画
                            cardHolder.setClickEnabled(false)
                            returnViewAnimatorBuilder.appendTransition(
                                SingerDuelConfig.Animation.Card.buildHandCardsShuffleCardToDeckTransition(
                                    cardHolder.root(),
                                    originDeckView,
                                    HandCardToDeckTransitionListener(
                                        cardHolder,
                                        this@SingerDuelHandCardsAreaHolder
                                    )
                                )
                            )
                            removeCardIndex -= 1
                            iterator.remove()
                        }
                        (removeCardIndex < 0) -> {
                            // 覆盖卡牌动画
                            val cardAnchor = queryCardAnchor(index + removeCardIndex) ?: return@run true
                            returnViewAnimatorBuilder.appendTransition(
                                SingerDuelConfig.Animation.Card.buildHandCardCoveringTransition(
                                    cardHolder.root(),
                                    cardAnchor,
                                    HandCardToSelfTransitionListener(
                                        cardHolder,
                                        cardAnchor.id
                                    )
                                )
                            )
                        }
                        else -> {
                            // removeCardIndex >= 0, 卡牌位置不变, 可以不需要处理
                        }
                    }
                }
                return@run false
            }

            // Pulls the slot index back to the last surviving card after the removals.
            trimCardAnchor()

            if (needSyncData) {
                detachAllHandCardHolder()
                // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
                onReceivedSelfHandCardsSynced(true, curCards)
            } else {
                // The callback fires when the animator starts, not when it ends, so whoever
                // listens is told as soon as the discard begins moving.
                playViewTransitionAnimator(returnViewAnimatorBuilder.build().also {
                    it.addListener(object : ViewTransitionAnimator.AnimatorListenerAdapter() {
                        override fun onAnimationStart(animator: ViewTransitionAnimator) {
                            handCardsTransitionCallback.onDiscardViewTransitionFinished()
                        }
                    })
                })
                // Sound id 6 plays as the discard animation starts. It is the same id used for
                // other seats' discards.
                SingerDuelGameModule.soundPool()?.playEffect(6)
            }
        } else {
            // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
            onReceivedSelfHandCardsSynced(true, curCards)
        }
    }

    /**
     * Plays a single clone transition from the deal deck to another seat's hand position, one per
     * call whatever the size of cards. Nothing happens, with no fallback, when the deck, container
     * or seat view is missing or has zero size.
     */
    override fun onReceivedSeatHandCardsDealt(seatIndex: Int, cards: Array<SingerDuelCard>) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDealDeckViewLocation()?.view
        if (container != null && container.width > 0 && container.height > 0
            && originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            var needPlayAnimation = false
            val animatorBuilder = ViewTransitionAnimator.Builder(container)
            locationProvider.provideSeatHandCardsLocation(seatIndex)?.view?.let { seat ->
                if (seat.width > 0 && seat.height > 0) {
                    animatorBuilder.appendTransition(
                        SingerDuelConfig.Animation.Card.buildOtherSeatsDealCardFromDeckTransition(originDeckView, seat, dealCardToSeatViewCloneDelegator)
                    )
                    needPlayAnimation = true
                }
            }
            if (needPlayAnimation) {
                animatorBuilder.build().also {
                    it.addListener(DealtSoundAnimatorListener())
                }.run {
                    playViewTransitionAnimator(this)
                }
            }
        }
    }

    /**
     * Plays another seat's shuffle as two clone transitions: seat to deck at once, then deck to
     * seat after SHUFFLE_CARD_FROM_DECK_DELAY. Only the second carries the shuffle listener. The
     * card arrays are not used for counts.
     */
    override fun onReceivedSeatHandCardsShuffled(
        seatIndex: Int,
        removedCards: Array<SingerDuelCard>,
        appendedCards: Array<SingerDuelCard>
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDealDeckViewLocation()?.view
        if (container != null && container.width > 0 && container.height > 0 &&
            originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            locationProvider.provideSeatHandCardsLocation(seatIndex)?.view?.let { seat ->
                if (seat.width > 0 && seat.height > 0) {
                    ViewTransitionAnimator.Builder(container).apply {
                        appendTransition(
                            SingerDuelConfig.Animation.Card.buildOtherSeatsShuffleCardToDeckTransition(
                                seat,
                                originDeckView,
                                dealCardToSeatViewCloneDelegator
                            )
                        )
                    }.build().run {
                        playViewTransitionAnimator(this)
                    }
                    ViewTransitionAnimator.Builder(container).apply {
                        appendTransition(
                            SingerDuelConfig.Animation.Card.buildOtherSeatsShuffleCardFromDeckTransition(
                                originDeckView,
                                seat,
                                dealCardToSeatViewCloneDelegator
                            )
                        )
                    }.build().also {
                        it.addListener(SeatHandCardsShuffledAnimatorListener())
                    }.run {
                        playViewTransitionAnimator(this, SingerDuelConfig.Animation.Card.SHUFFLE_CARD_FROM_DECK_DELAY)
                    }
                }
            }
        }
    }

    /**
     * Same single deck-to-seat clone transition as onReceivedSeatHandCardsDealt, with a different
     * listener on the animator.
     */
    override fun onReceivedSeatHandCardsDealtBeforePlay(
        seatIndex: Int,
        appendedCards: Array<SingerDuelCard>
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDealDeckViewLocation()?.view
        if (container != null && container.width > 0 && container.height > 0
            && originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            var needPlayAnimation = false
            val animatorBuilder = ViewTransitionAnimator.Builder(container)
            locationProvider.provideSeatHandCardsLocation(seatIndex)?.view?.let { seat ->
                if (seat.width > 0 && seat.height > 0) {
                    animatorBuilder.appendTransition(
                        SingerDuelConfig.Animation.Card.buildOtherSeatsDealCardFromDeckTransition(originDeckView, seat, dealCardToSeatViewCloneDelegator)
                    )
                    needPlayAnimation = true
                }
            }
            if (needPlayAnimation) {
                animatorBuilder.build().also {
                    it.addListener(SeatHandCardsDealtBeforePlayAnimatorListener())
                }.run {
                    playViewTransitionAnimator(this)
                }
            }
        }
    }

    /**
     * Moves a clone from another seat to the discard pile and plays sound 6. Like the self
     * discard, the callback fires when the animator starts.
     */
    override fun onReceivedSeatHandCardsDiscarded(
        seatIndex: Int,
        removedCards: Array<SingerDuelCard>
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val originDeckView = locationProvider.provideDiscardDeckLocation()?.view
        if (container != null && container.width > 0 && container.height > 0 &&
            originDeckView != null && originDeckView.width > 0 && originDeckView.height > 0
        ) {
            locationProvider.provideSeatHandCardsLocation(seatIndex)?.view?.let { seat ->
                if (seat.width > 0 && seat.height > 0) {
                    ViewTransitionAnimator.Builder(container).apply {
                        appendTransition(
                            SingerDuelConfig.Animation.Card.buildOtherSeatsShuffleCardToDeckTransition(
                                seat,
                                originDeckView,
                                dealCardToSeatViewCloneDelegator
                            )
                        )
                    }.build().also {
                        it.addListener(object : ViewTransitionAnimator.AnimatorListenerAdapter() {
                            override fun onAnimationStart(animator: ViewTransitionAnimator) {
                                handCardsTransitionCallback.onDiscardViewTransitionFinished()
                            }
                        })
                    }.run {
                        playViewTransitionAnimator(this)
                    }
                    SingerDuelGameModule.soundPool()?.playEffect(6)
                }
            }
        }
    }

    /**
     * Animates a card clone between two seats' hand positions. Both seats and the container must
     * be laid out, or nothing plays. The callback is invoked right after the animator is started.
     */
    override fun onReceivedOtherHandCardSnatched(
        card: SingerDuelCard,
        snatchedSeatIndex: Int,
        beSnatchedSeatIndex: Int
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val snatchedView = locationProvider.provideSeatHandCardsLocation(snatchedSeatIndex)?.view
        val beSnatchedView = locationProvider.provideSeatHandCardsLocation(beSnatchedSeatIndex)?.view
        if (container != null && container.width > 0 && container.height > 0
            && snatchedView != null && snatchedView.width > 0 && snatchedView.height > 0
            && beSnatchedView != null && beSnatchedView.width > 0 && beSnatchedView.height > 0
        ) {
            ViewTransitionAnimator.Builder(container).apply {
                appendTransition(
                    SingerDuelConfig.Animation.Card.buildOtherSeatsSnatchCardTransition(
                        snatchedView,
                        beSnatchedView,
                        dealCardToSeatViewCloneDelegator
                    )
                )
            }.build().run {
                playViewTransitionAnimator(this)
                handCardsTransitionCallback.onSnatchCardTransitionAnimationStarted()
            }
        }
    }

    /**
     * Plays a card from the local hand. The played holder flies to the play area (the examine area
     * when responding to an examine card), and later holders slide left to close the gap. The
     * played holder is taken out of attachedCardHolders but not recycled here. Instead it is
     * handed to the examine path or the card-skill path, which decide its fate when the animation
     * ends.
     */
    override fun onReceivedSelfHandCardPlaying(
        inSettlementCard: SingerDuelCard,
        card: SingerDuelCard,
        targetSeat: SingerDuelSeatEntity?,
        curCards: Array<SingerDuelCard>,
        isRespondingExamineCard: Boolean
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val cardPlayArea = // 响应侦查卡牌 播放特殊中央区域
            (if (isRespondingExamineCard) {
                locationProvider.provideExamineCardPlayAreaLocation()
            } else {
                locationProvider.provideCardPlayAreaLocation()
            })?.view
        if (container != null && container.width > 0 && container.height > 0
            && cardPlayArea != null && cardPlayArea.width > 0 && cardPlayArea.height > 0
        ) {
            var fadeOutHandCardHolder: SingerDuelHandCardHolder? = null
            var index: Int = -1
            val cardTransitionAnimatorBuilder = ViewTransitionAnimator.Builder(container)
            var removeCardIndex = 0
            val needSyncData: Boolean = attachedCardHolders.run {
                val iterator = iterator()
                while (iterator.hasNext()) {
                    val cardHolder = iterator.next()
                    index += 1
                    when (true) {
                        // The played card is matched by id, its filters are cleared so it is drawn
                        // plainly, and clicks are disabled so it cannot be tapped mid-flight.
                        cardHolder.isBindingCard(card.id()) -> {
                            cardHolder.clearAllFilters()
                            cardHolder.setClickEnabled(false)
                            // 手牌 打出卡牌动画
                            cardTransitionAnimatorBuilder.appendTransition(
                                SingerDuelConfig.Animation.Card.buildHandCardsPlayCardToPlayCardAreaTransition(
                                    cardHolder.root(),
                                    cardPlayArea
                                )
                            )
                            // Same removal counter as in the shuffle. Only one card is expected to
                            // match, so later cards usually shift by exactly one slot.
                            removeCardIndex -= 1
                            iterator.remove()
                            fadeOutHandCardHolder = cardHolder
                        }
                        (removeCardIndex < 0) -> {
                            // 覆盖卡牌动画
                            val cardAnchor = queryCardAnchor(index + removeCardIndex) ?: return@run true
                            cardTransitionAnimatorBuilder.appendTransition(
                                SingerDuelConfig.Animation.Card.buildHandCardCoveringTransition(
                                    cardHolder.root(),
                                    cardAnchor,
                                    HandCardToSelfTransitionListener(
                                        cardHolder,
                                        cardAnchor.id
                                    )
                                )
                            )
                        }
                        else -> {
                            // removeCardIndex >= 0, 卡牌位置不变, 可以不需要处理
                        }
                    }
                }
                return@run false
            }

            // The slot index is pulled back to the last remaining card.
            trimCardAnchor()

            val playedCardHolder = fadeOutHandCardHolder
            if (playedCardHolder != null) {
                // 响应侦查卡牌 播放特殊中央区域
                if (isRespondingExamineCard) {
                    playRespondingExamineCardTransitionAnimationFinished(
                        cardTransitionAnimatorBuilder.build(),
                        playedCardHolder
                    )
                } else {
                    offerAndPlayCardSkillAndAttackSeatAnimation(
                        cardTransitionAnimatorBuilder.build(),
                        container,
                        cardPlayArea,
                        card,
                        targetSeat,
                        playedCardHolder
                    )
                }
            }
            // Falls back to a plain sync when the card was not found in the hand or when a slot
            // lookup failed during the shift.
            if (playedCardHolder == null || needSyncData) {
                // 数据显示与动画展示兼容处理, 防止界面无法显示卡牌
                onReceivedSelfHandCardsSynced(true, curCards)
            }
        } else {
            onReceivedSelfHandCardsSynced(true, curCards)
        }
    }

    /**
     * Plays another seat's card. A fresh holder is bound to the card and sized like the first hand
     * slot, then moved as a clone from the seat to the play area. Slot 0 must be laid out because
     * its size is the card size. Nothing happens if no holder can be made or the seat view is not
     * laid out.
     */
    override fun onReceivedSeatHandCardPlaying(
        inSettlementCard: SingerDuelCard,
        seatIndex: Int,
        card: SingerDuelCard,
        targetSeat: SingerDuelSeatEntity?,
        isRespondingExamineCard: Boolean
    ) {
        val container = singerDuelHandCardsHolder_cl_root
        val cardPlayArea =
            // 响应侦查卡牌 播放特殊中央区域
            (if (isRespondingExamineCard) {
                locationProvider.provideExamineCardPlayAreaLocation()
            } else {
                locationProvider.provideCardPlayAreaLocation()
            })?.view

        val intermediateCardView = queryCardAnchor(0)
        if (container != null && container.width > 0 && container.height > 0
            && cardPlayArea != null && cardPlayArea.width > 0 && cardPlayArea.height > 0
            && intermediateCardView != null && intermediateCardView.width > 0 && intermediateCardView.height > 0
        ) {
            val seat = locationProvider.provideSeatHandCardsLocation(seatIndex)?.view
            val fadeOutHandCardHolder = provideHandCardHolder()
            if (fadeOutHandCardHolder != null && seat != null && seat.width > 0 && seat.height > 0) {
                val cardTransitionAnimatorBuilder = ViewTransitionAnimator.Builder(container)
                fadeOutHandCardHolder.bindCard(card)
                fadeOutHandCardHolder.preInitSize(
                    intermediateCardView.width,
                    intermediateCardView.height
                )
                fadeOutHandCardHolder.clearAllFilters()
                // 其他人座位 打出卡牌动画
                cardTransitionAnimatorBuilder.appendTransition(
                    SingerDuelConfig.Animation.Card.buildOtherSeatsSeatPlayCardToPlayCardAreaTransition(
                        seat,
                        cardPlayArea,
                        PlayingHandCardCloneDelegator(fadeOutHandCardHolder)
                    )
                )
                // 响应侦查卡牌 播放特殊中央区域
                if (isRespondingExamineCard) {
                    playRespondingExamineCardTransitionAnimationFinished(
                        cardTransitionAnimatorBuilder.build(),
                        fadeOutHandCardHolder
                    )
                } else {
                    offerAndPlayCardSkillAndAttackSeatAnimation(
                        cardTransitionAnimatorBuilder.build(),
                        container,
                        cardPlayArea,
                        card,
                        targetSeat,
                        fadeOutHandCardHolder
                    )
                }
            }
        }
    }

    /**
     * Shows the playing-process hint over the hand, creating it once and keeping it until it is
     * hidden. Its dismiss button detaches it, clears the field and turns the bottom-area fade off
     * again.
     */
    override fun onReceivedPlayingProcessHintStateChanged(show: Boolean) {
        if (show) {
            if (playingProcessHintHolder == null) {
                singerDuelHandCardsHolder_cl_root?.let {
                    playingProcessHintHolder =
                        HandCardsAreaPlayingProcessHintHolder(
                            it,
                            object :
                                HandCardsAreaPlayingProcessHintHolder.OnDismissClickedListener {
                                override fun onDismissClicked() {
                                    playingProcessHintHolder?.let {
                                        it.detach()
                                    }
                                    playingProcessHintHolder = null
                                    gameListener?.onFadeOutBottomAreaEnabled(false)
                                }
                            })
                }
            }
            // Attached from slot 0 to the last occupied slot, or to slot 0 alone when no card is
            // shown. With no slots nothing is attached and the bottom fade stays off.
            // updateLastCardAnchorIndex later moves its end slot as the hand changes.
            cardAnchors?.takeIf { it.isNotEmpty() }?.let { anchors ->
                playingProcessHintHolder?.attach(anchors[0].id, anchors.getOrNull(curLastCardAnchorIndex)?.id ?: anchors[0].id)
                gameListener?.onFadeOutBottomAreaEnabled(true)
            }
        } else {
            playingProcessHintHolder?.let {
                it.detach()
            }
            playingProcessHintHolder = null
            gameListener?.onFadeOutBottomAreaEnabled(false)
        }
    }

    /**
     * Same lifecycle as the playing hint, but for the discarding process.
     * updateLastCardAnchorIndex does not update this hint, so its span is fixed when it is
     * attached.
     */
    override fun onReceivedDiscardingProcessHintStateChanged(show: Boolean) {
        if (show) {
            if (discardingProcessHintHolder == null) {
                singerDuelHandCardsHolder_cl_root?.let {
                    discardingProcessHintHolder =
                        HandCardsAreaDiscardingProcessHintHolder(
                            it,
                            object :
                                HandCardsAreaDiscardingProcessHintHolder.OnDismissClickedListener {
                                override fun onDismissClicked() {
                                    discardingProcessHintHolder?.let {
                                        it.detach()
                                    }
                                    discardingProcessHintHolder = null
                                    gameListener?.onFadeOutBottomAreaEnabled(false)
                                }
                            })
                }
            }
            cardAnchors?.takeIf { it.isNotEmpty() }?.let { anchors ->
                discardingProcessHintHolder?.attach(anchors[0].id, anchors.getOrNull(curLastCardAnchorIndex)?.id ?: anchors[0].id)
                gameListener?.onFadeOutBottomAreaEnabled(true)
            }
        } else {
            discardingProcessHintHolder?.let {
                it.detach()
            }
            discardingProcessHintHolder = null
            gameListener?.onFadeOutBottomAreaEnabled(false)
        }
    }

    /**
     * Shows the select-target hint, creating it once. selfTeam is read only when it is created, so
     * later calls with another team reuse the existing hint. The hint is attached without slot
     * ids, and the bottom fade is enabled even when no root existed to create it.
     */
    override fun onReceivedSelectTargetHintStateChanged(
        show: Boolean,
        @SingerDuelConfig.Team selfTeam: Int
    ) {
        if (show) {
            if (selectTargetHintHolder == null) {
                singerDuelHandCardsHolder_cl_root?.let {
                    selectTargetHintHolder =
                        HandCardsAreaSelectTargetHintHolder(
                            it,
                            selfTeam,
                            object :
                                HandCardsAreaSelectTargetHintHolder.OnDismissClickedListener {
                                override fun onDismissClicked() {
                                    selectTargetHintHolder?.let {
                                        it.detach()
                                    }
                                    selectTargetHintHolder = null
                                    gameListener?.onFadeOutBottomAreaEnabled(false)
                                }
                            })
                }
            }
            selectTargetHintHolder?.attach()
            gameListener?.onFadeOutBottomAreaEnabled(true)
        } else {
            selectTargetHintHolder?.let {
                it.detach()
            }
            selectTargetHintHolder = null
            gameListener?.onFadeOutBottomAreaEnabled(false)
        }
    }

    /**
     * Highlights the hand card that matches hintEnergyCard and un-highlights every other card. If
     * several holders matched, the last one would win. A state of 0, a null card, or a card not in
     * the hand removes the highlight and the hint overlay.
     */
    override fun onReceivedHintEnergyCard(
        @SingerDuelHandCardsAreaContract.EnergyCardHintState energyCardHintState: Int,
        hintEnergyCard: SingerDuelCard?
    ) {
        var waitHintCardHolder: SingerDuelHandCardHolder? = null
        attachedCardHolders.forEach {
            if (hintEnergyCard != null && it.isBindingCard(hintEnergyCard.id())) {
                waitHintCardHolder = it
            } else {
                it.setHighLightEnabled(false)
            }
        }
        val root = singerDuelHandCardsHolder_cl_root
        if (root != null && waitHintCardHolder != null && energyCardHintState != 0) {
            waitHintCardHolder?.setHighLightEnabled(true)
            if (energyCardHintHolder == null) {
                energyCardHintHolder = EnergyCardHintHolder(root)
            }
            // The overlay is placed on the slot the highlighted holder is attached to. The third
            // argument is true only when the state equals 1.
            energyCardHintHolder?.attach(
                waitHintCardHolder!!.attachedAnchorId(),
                0,
                energyCardHintState == 1
            )
        } else {
            waitHintCardHolder?.setHighLightEnabled(false)
            energyCardHintHolder?.let {
                it.detach()
            }
            energyCardHintHolder = null
        }
    }

    /**
     * Returns a location provider for the first holder bound to the id, or null if that card is
     * not in the hand. Holders still flying in are already in the list, so they are found as well.
     */
    fun provideHandCardLocation(handCardId: Int): ViewLocationProvider? {
        attachedCardHolders.forEach {
            if (it.isBindingCard(handCardId)) {
                return ViewLocationProvider(it.root())
            }
        }
        return null
    }

    /**
     * Stores the ids so new holders get them too, then applies them to every attached holder.
     * Passing null is forwarded as is.
     */
    fun invisibleHandCards(handCardIds: IntArray?) {
        invisibleHandCardIds = handCardIds
        attachedCardHolders.forEach {
            it.setInvisibleFilters(handCardIds)
        }
    }

    /**
     * Plays the attack-on-seat effect on its own, using the variant for after a song is selected
     * and the normal play area. Nothing plays when there is no target seat, no resource, or no
     * laid-out container and play area.
     */
    fun playCardAttackSeatAnimation(card: SingerDuelCard, targetSeat: SingerDuelSeatEntity?) {
        val container = singerDuelHandCardsHolder_cl_root
        val cardPlayArea = locationProvider.provideCardPlayAreaLocation()?.view
        if (container != null && container.width > 0 && container.height > 0
            && cardPlayArea != null && cardPlayArea.width > 0 && cardPlayArea.height > 0
        ) {
            buildCardAttackSeatAnimator(false, container, cardPlayArea, card, targetSeat)?.run {
                playViewTransitionAnimator(this)
            }
        }
    }

    /**
     * Looks up every view and sets up the hand-top layout listener that keeps
     * targetChatAreaBottomOffset current.
     */
    private fun findViews(contentView: View) {

        singerDuelHandCardsHolder_cl_root = contentView.findViewById(R.id.singerDuelHandCardsHolder_cl_root)
        singerDuelHandCardsHolder_v_selectingCardDesc = contentView.findViewById(R.id.singerDuelHandCardsHolder_v_selectingCardDesc)
        singerDuelHandCardsHolder_tv_selectingCardDesc = contentView.findViewById(R.id.singerDuelHandCardsHolder_tv_selectingCardDesc)
        singerDuelHandCardsHolder_s_handCardsTop =
            contentView.findViewById<Space>(R.id.singerDuelHandCardsHolder_s_handCardsTop)?.also { anchorView ->
                anchorView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    anchorView.getLocationInWindow(location)
                    // Copied out at once, because the guide's location call below reuses the same
                    // array.
                    val anchorTop =  location[1]
                    singerDuelHandCardsHolder_gl_bottomBar?.let { guide ->
                        guide.getLocationInWindow(location)
                    }
                    // If the guide view is missing, the array still holds the hand-top position,
                    // so guideTop equals anchorTop and the offset becomes 0.
                    val guideTop = location[1]
                    // Worked example: a hand-top at window y 1500 and a guide at y 1600 give an
                    // offset of -100.
                    targetChatAreaBottomOffset = anchorTop - guideTop
                    // Re-applies the current show or hide state with the new size, but only when
                    // no offset animation is running, so a layout pass does not cut a running
                    // animation short.
                    if (curChatAreaBottomOffsetAnimator == null) {
                        offsetChatAreaBottom(curHasChatAreaBottomOffset, false)
                    }
                }
            }
        // Assigned after the listener is registered. The listener reads it only when a layout
        // happens, by which time it is set.
        singerDuelHandCardsHolder_gl_bottomBar = contentView.findViewById(R.id.singerDuelHandCardsHolder_gl_bottomBar)
        // The order of this array is the slot order used everywhere: hand position i sits on
        // singerDuelHandCardsHolder_s_card{i}.
        cardAnchors = arrayOf(
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_card0),
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_card1),
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_card2),
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_card3),
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_card4),
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_card5),
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_card6)
        )
        singerDuelHandCardsHolder_tv_viewTeammateHandCards = contentView.findViewById(R.id.singerDuelHandCardsHolder_tv_viewTeammateHandCards)
        singerDuelHandCardsHolder_s_viewTeammateHandCardsPopupAnchor =
            contentView.findViewById(R.id.singerDuelHandCardsHolder_s_viewTeammateHandCardsPopupAnchor)
        eliminatedHolder =
            HandCardsAreaEliminateHolder(contentView)
    }

    /**
     * Moves the chat area's bottom to targetChatAreaBottomOffset when hasHandCards is true, and to
     * 0 otherwise, either animated or at once. The previous animator is detached from its
     * listeners and paused first. That way it sends no more offsets, and its end callback cannot
     * clear the field that now holds the new animator.
     */
    private fun offsetChatAreaBottom(hasHandCards: Boolean, animation: Boolean) {
        curChatAreaBottomOffsetAnimator?.also {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.pause()
        }
        curChatAreaBottomOffsetAnimator = null
        val newHasChatAreaBottomOffset = hasHandCards
        curHasChatAreaBottomOffset = hasHandCards
        val targetOffset = if (newHasChatAreaBottomOffset) {
            targetChatAreaBottomOffset
        } else {
            0
        }
        if (animation) {
            // The animation interpolates from the last reported offset, not from 0, so a reversed
            // request continues from where the previous one stopped.
            val old = curChatAreaBottomOffset
            val animation =
                SingerDuelConfig.Animation.Card.buildOffsetChatAreaBottomAnimator()
                    .also {
                        // Worked example: from old 0 to target -200 at fraction 0.25, the offset
                        // is 0 - (0 - (-200)) × 0.25 = -50. Each step is both stored and reported.
                        it.addUpdateListener { animation ->
                            val offset = (old - (old - targetOffset) * animation.animatedFraction).roundToInt()
                            curChatAreaBottomOffset = offset
                            gameListener?.offsetChatAreaBottom(offset)
                        }
                        it.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                if (curChatAreaBottomOffsetAnimator == animation) {
                                    // 仅当结束的是当前动画时才置空
                                    curChatAreaBottomOffsetAnimator = null
                                }
                            }
                        })
                        it.start()
                    }
            curChatAreaBottomOffsetAnimator = animation
        } else {
            // Without animation, the value is stored and reported in one step, so the next
            // animation starts from it.
            curChatAreaBottomOffsetAnimator = null
            curChatAreaBottomOffset = targetOffset
            gameListener?.offsetChatAreaBottom(targetOffset)
        }
    }

    /**
     * Plays an examine-response card. When the animator ends, the holder is recycled unless the
     * callback takes it over by returning true.
     */
    private fun playRespondingExamineCardTransitionAnimationFinished(
        cardTransitionAnimator: ViewTransitionAnimator,
        fadeOutHandCardHolder: SingerDuelHandCardHolder
    ) {
        cardTransitionAnimator.addListener(object : ViewTransitionAnimator.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: ViewTransitionAnimator) {
                if (!handCardsTransitionCallback.onRespondingExamineCardTransitionAnimationFinished(fadeOutHandCardHolder)) {
                    recycleCardHolder(fadeOutHandCardHolder)
                }
            }
        })
        playViewTransitionAnimator(cardTransitionAnimator)
    }

    private fun offerAndPlayCardSkillAndAttackSeatAnimation(
        cardTransitionAnimator: ViewTransitionAnimator,//动画
        container: ViewGroup,
        cardPlayArea: View,
        card: SingerDuelCard,
        targetSeat: SingerDuelSeatEntity?,
        fadeOutHandCardHolder: SingerDuelHandCardHolder
    ) {
        // Full-screen-style effect view for the card skill, sized from the play area and
        // positioned on it. CardSkillAnimatorListener receives it together with the sizes.
        val targetAttatchView = MCVideoEffectView(container.context)
        // Worked example: a play area 120 px wide gives round(120 × 4.1666665) = 500 px. The
        // height is scaled by the same factor.
        val targetViewWidthPx = (cardPlayArea.width * 4.1666665f).roundToInt()
        val targetViewHeightPx = (cardPlayArea.height * 4.1666665f).roundToInt()
        // The y offset scales with the effect width. At 500 px it is round(500 / 750 × -44) =
        // round(-29.33) = -29, with Gravity.CENTER on the play area and an x offset of 0.
        ViewLocationCalibrator(ViewLocationProvider(cardPlayArea))
                .calibrateAlways(
                    targetAttatchView,
                    Gravity.CENTER,
                    0,
                    ((targetViewWidthPx / 750.0f) * -44.0f).roundToInt()
                )
        // Built before the card flies, and possibly null, then handed to the skill listener, so
        // the attack effect is ready to run after the skill.
        val attackSeatEffectAnimator =
            buildCardAttackSeatAnimator(true, container, cardPlayArea, card, targetSeat)
        cardTransitionAnimator.addListener(
            CardSkillAnimatorListener(
                card,
                this,
                targetAttatchView,
                container,
                targetViewWidthPx,
                targetViewHeightPx,
                fadeOutHandCardHolder,
                attackSeatEffectAnimator
            )
        )
        playViewTransitionAnimator(cardTransitionAnimator)
    }

    /**
     * Builds the effect that flies from the play area to the target seat. It returns null when
     * there is no target seat, the seat view is missing, or the card gives no resource for this
     * case. The resource depends on isAfterCardSkill and on whether the target seat's team equals
     * 1.
     */
    private fun buildCardAttackSeatAnimator(
        isAfterCardSkill: Boolean,
        container: ViewGroup,
        cardPlayArea: View,
        card: SingerDuelCard,
        targetSeat: SingerDuelSeatEntity?
    ): ViewTransitionAnimator? {
        var animator: ViewTransitionAnimator? = null
        targetSeat?.let { seat ->
            locationProvider.provideSeatHandCardsLocation(seat.seatIndex)?.view?.let { seatView ->
                val targetSeatTeam = seat.seatTeam
                val effectRes: CardSkillAttackSeatResource?
                effectRes = if (isAfterCardSkill) {
                    card.attackSeatAfterPlayingAnimationResource(targetSeatTeam == 1)
                } else {
                    card.attackSeatAfterSelectSongAnimationResource(targetSeatTeam == 1)
                }

                //==================攻击动画执行者=======================
                effectRes?.let { targetResource ->
                    val effectAttatchView = MCVideoEffectView(container.context)
                    //=================目标起始位置相关===================
                    //动画宽度
                    val effectWidthPx = DipPxConversion.dip2px(targetResource.designWidthDp)
                    //动画高度
                    val effectHeightPx =
                        DipPxConversion.dip2px(targetResource.designHeightDp)
                    // The effect view is never added to a parent here, so it is measured and laid
                    // out by hand at exactly the resource's dp-converted size. This gives it real
                    // dimensions before the transition uses it.
                    effectAttatchView.measure(
                        View.MeasureSpec.makeMeasureSpec(effectWidthPx, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(effectHeightPx, View.MeasureSpec.EXACTLY)
                    )
                    effectAttatchView.layout(
                        0,
                        0,
                        effectAttatchView.measuredWidth,
                        effectAttatchView.measuredHeight
                    )
                    container.getLocationInWindow(location)
                    val containerLeftPx = location[0]
                    val containerTopPx = location[1]
                    cardPlayArea.getLocationInWindow(location)
                    val cardPlayAreaCenterXPx =
                        (location[0] + cardPlayArea.width / 2.0f)
                    val cardPlayAreaCenterYPx =
                        (location[1] + cardPlayArea.height / 2.0f)

                    // Centres the effect on the play area in container coordinates. Worked
                    // example: with the container at (0, 200), a 120×160 play area at (300, 800)
                    // has its centre at (360, 880). A 200×100 effect then gets translation (360 -
                    // 0 - 100, 880 - 200 - 50) = (260, 630).
                    effectAttatchView.translationX =
                        cardPlayAreaCenterXPx -  containerLeftPx - effectWidthPx / 2.0f
                    effectAttatchView.translationY =
                        cardPlayAreaCenterYPx - containerTopPx - effectHeightPx / 2.0f
                    //=================旋转角度===================

                    if (targetResource.hasDirection) {
                        // A separate array is used so that the shared location buffer is left
                        // alone.
                        val directionLocation = IntArray(2)
                        cardPlayArea.getLocationInWindow(directionLocation)
                        val cardPlayAreaCenterXPx =
                            (directionLocation[0] + cardPlayArea.width / 2.0f)
                        val cardPlayAreaCenterYPx =
                            (directionLocation[1] + cardPlayArea.height / 2.0f)


                        seatView.getLocationInWindow(directionLocation)
                        val seatCenterXPx =
                            (directionLocation[0] + seatView.width / 2.0f)
                        val seatCenterYPx =
                            (directionLocation[1] + seatView.height / 2.0f)
                        // Rotation in degrees from the play-area centre towards the seat centre.
                        // With the play area centred at (360, 880) and the seat at (100, 400), the
                        // result is atan(480 / 260) ≈ 61.6. With the seat at (620, 400), it is
                        // atan(480 / -260) + 180 ≈ 118.4. Equal x values use ±90 so that no
                        // division by zero happens.
                        effectAttatchView.rotation = if (cardPlayAreaCenterXPx == seatCenterXPx) {//x坐标相同
                            if (cardPlayAreaCenterYPx < seatCenterYPx) {//座位在下方
                                90.0f //旋转90°
                            } else {
                                -90.0f //旋转-90°
                            }
                        } else if (cardPlayAreaCenterXPx > seatCenterXPx) {//座位在左侧
                            Math.toDegrees(
                                atan(
                                    (cardPlayAreaCenterYPx - seatCenterYPx).toDouble() / (cardPlayAreaCenterXPx -
                                        seatCenterXPx)
                                )
                            ).toFloat()
                        } else {//座位在右侧
                            (Math.toDegrees(
                                atan(
                                    (cardPlayAreaCenterYPx -
                                        seatCenterYPx).toDouble() / (cardPlayAreaCenterXPx -
                                        seatCenterXPx)
                                )
                            ).toFloat()) + 180.0f
                        }
                    }
                    val cardAttatchViewTransitionAnimator =
                        SingerDuelConfig.Animation.Card.buildHandCardsAttackToSeatTransition(
                            effectAttatchView,
                            seatView
                        )
                    // shouldRotate picks which of the two seat listeners handles the transition.
                    // Both get the effect view, the resource, this holder, the card and the seat.
                    if (targetResource.shouldRotate) {
                        cardAttatchViewTransitionAnimator.transitionListener(
                            RotatingCardAttackSeatListener(
                                effectAttatchView,
                                targetResource,
                                this,
                                card,
                                seat
                            )
                        )
                    } else {
                        cardAttatchViewTransitionAnimator.transitionListener(
                            CardAttackSeatListener(
                                effectAttatchView,
                                targetResource,
                                this,
                                card,
                                seat
                            )
                        )
                    }
                    val animatorBuilder = ViewTransitionAnimator.Builder(container)
                    animatorBuilder.appendTransition(cardAttatchViewTransitionAnimator)
                    animator = animatorBuilder.build()
                }
            }
        }
        return animator
    }

    /**
     * Runs after an attack effect reaches a seat. It does nothing when the card has no hit
     * resource name or an empty one. Otherwise it plays a sound chosen by card type (types not
     * listed play no sound) and then reports the hit to the callback.
     */
    internal fun processCardAttachViewTransitionAnimationFinished(card: SingerDuelCard, targetSeat: SingerDuelSeatEntity) {
        card.attackSeatHintAnimationResourceName()?.takeIf { it.isNotEmpty() }?.let { resourceName ->
            when (card.type()) {
                100000 -> {
                    SingerDuelGameModule.soundPool()?.playEffect(18)
                }
                300000 -> {
                    SingerDuelGameModule.soundPool()?.playEffect(20)
                }
                400000 -> {
                    SingerDuelGameModule.soundPool()?.playEffect(21)
                }
            }
            handCardsTransitionCallback.onCardSkillHitSeat(resourceName, targetSeat)
        }
    }

    /**
     * Returns a pooled holder if one is waiting, otherwise inflates a new one into the root. It
     * returns null only when the pool is empty and the root has not been found. Both filters are
     * applied each time, because pooled holders may still carry the filters from their last use.
     */
    private fun provideHandCardHolder(): SingerDuelHandCardHolder? {
        return (cardRecyclerPool.poll() ?: (singerDuelHandCardsHolder_cl_root?.let { root ->
            SingerDuelHandCardHolder(
                true,
                LayoutInflater.from(root.context),
                root,
                handCardHolderListener
            )
        }))?.also {
            it.setSelectableTypeFilters(selectableCardTypeFilters)
            it.setInvisibleFilters(invisibleHandCardIds)
        }
    }

    /**
     * Resets a holder (detached, unbound, unclickable, not highlighted) and queues it for reuse. A
     * null is ignored. Callers remove the holder from attachedCardHolders themselves.
     */
    internal fun recycleCardHolder(handCardHolder: SingerDuelHandCardHolder?) {
        handCardHolder?.let {
            it.detach()
            it.bindCard(null)
            it.setClickEnabled(false)
            it.setHighLightEnabled(false)
            cardRecyclerPool.offer(it)
        }
    }

    /**
     * Cancels every in-flight animator before recycling the holders those animators move, then
     * trims, which leaves the slot index at -1 because the list is now empty.
     */
    private fun detachAllHandCardHolder() {
        clearAllViewTransitionAnimators()
        attachedCardHolders.run {
            val iterator = iterator()
            while (iterator.hasNext()) {
                val cardHolder = iterator.next()
                iterator.remove()
                recycleCardHolder(cardHolder)
            }
        }
        trimCardAnchor()
    }

    /**
     * Like detachAllHandCardHolder, but the holders are dropped instead of pooled, the pool itself
     * is emptied, and highlight is not reset. The slot index is set to -1 directly.
     */
    private fun releaseAllHandCardHolder() {
        clearAllViewTransitionAnimators()
        attachedCardHolders.run {
            val iterator = iterator()
            while (iterator.hasNext()) {
                val cardHolder = iterator.next()
                cardHolder.detach()
                cardHolder.bindCard(null)
                cardHolder.setClickEnabled(false)
                iterator.remove()
            }
        }
        cardRecyclerPool.clear()
        updateLastCardAnchorIndex(-1)
    }

    /**
     * Returns the slot after the last occupied one and advances the index. When all seven are
     * used, or no slots exist, it returns null and leaves the index unchanged.
     */
    private fun nextCardAnchor(): View? {
        return cardAnchors?.takeIf { it.isNotEmpty() }?.let { anchors ->
            val index = curLastCardAnchorIndex + 1
            anchors.getOrNull(index)?.also {
                updateLastCardAnchorIndex(index)
            }
        }
    }

    /**
     * Any index outside 0 to 6, including a negative one, gives null.
     */
    private fun queryCardAnchor(index: Int): View? {
        return cardAnchors?.getOrNull(index)
    }

    /**
     * Sets the last-slot index to the smaller of the last slot and the last attached card. Worked
     * example: 3 cards give 2, 9 cards give 6, and 0 cards give -1.
     */
    private fun trimCardAnchor() {
        val anchorSize = cardAnchors?.size
        val cardsSize = attachedCardHolders.size
        if (anchorSize != null) {
            val lastIndex = (anchorSize - 1).coerceAtMost(cardsSize - 1)
            updateLastCardAnchorIndex(lastIndex)
        } else {
            updateLastCardAnchorIndex(-1)
        }
    }

    /**
     * Acts only when the index changes. Crossing between -1 and a real slot re-anchors the
     * teammate popup's top, to the button when the hand empties or to card0 when it fills.
     * Reassigning layoutParams makes the layout pick up the new constraint. The playing hint's end
     * slot then follows the new last slot, or slot 0 when the index is -1.
     */
    private fun updateLastCardAnchorIndex(index: Int) {
        val curIndex = curLastCardAnchorIndex
        if (curIndex != index) {
            curLastCardAnchorIndex = index
            // Without the popup anchor the method stops here, so the playing hint is not updated
            // in that case. The index itself is already stored.
            val popupAnchor = singerDuelHandCardsHolder_s_viewTeammateHandCardsPopupAnchor ?: return
            (popupAnchor.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                if (curIndex >= 0 && index < 0) {
                    it.topToTop = R.id.singerDuelHandCardsHolder_tv_viewTeammateHandCards
                } else if (curIndex < 0 && index >= 0) {
                    it.topToTop = R.id.singerDuelHandCardsHolder_s_card0
                }
                singerDuelHandCardsHolder_s_viewTeammateHandCardsPopupAnchor?.layoutParams = it
            }
            cardAnchors?.let { anchors ->
                playingProcessHintHolder?.update(anchors.getOrNull(curLastCardAnchorIndex)?.id ?: anchors[0].id)
            }
        }
    }

    /**
     * Starts with no delay. It is internal so the listener classes can start follow-up animators
     * through the same tracking path.
     */
    internal fun playViewTransitionAnimator(animator: ViewTransitionAnimator?) {
        playViewTransitionAnimator(animator, 0)
    }

    /**
     * Every animator is recorded before it starts, so clearAllViewTransitionAnimators can reach
     * it, and each gets the shared running listener. A null animator is ignored.
     */
    private fun playViewTransitionAnimator(
        animator: ViewTransitionAnimator?,
        delayMilliSeconds: Long
    ) {
        animator?.let { it1 ->
            playingViewTransitionAnimators.add(it1)
            it1.addListener(viewTransitionAnimatorRunningListener)
            it1.start(delayMilliSeconds)
        }
    }

    /**
     * Cancels each tracked animator and then removes it, leaving the queue empty.
     */
    private fun clearAllViewTransitionAnimators() {
        playingViewTransitionAnimators.run {
            val iterator = iterator()
            while (iterator.hasNext()) {
                iterator.next().cancel()
                iterator.remove()
            }
        }
    }

    /**
     * Shows or hides the selected-card description. Repeating the current request returns at once,
     * so the fade is not restarted. Switching direction first strips listeners from the opposite
     * fade and ends it if it is running, so its final state is applied before the new fade starts.
     * If a builder returns null, the field stays null and the next call of that direction tries
     * again.
     */
    private fun showOrDismissSelectingCardDesc(show: Boolean) {
        if (show) {
            if (selectingCardDescFadeInAnimation != null) {
                return
            }
            selectingCardDescFadeOutAnimation?.let {
                it.removeAllListeners()
                if (it.isRunning) {
                    it.end()
                }
            }
            selectingCardDescFadeOutAnimation = null
            selectingCardDescFadeInAnimation =
                SingerDuelConfig.Animation.Others.buildViewSelectingCardDescFadeInAnimation(
                    singerDuelHandCardsHolder_v_selectingCardDesc,
                    singerDuelHandCardsHolder_tv_selectingCardDesc
                )?.also {
                    it.start()
                }
        } else {
            if (selectingCardDescFadeOutAnimation != null) {
                return
            }
            selectingCardDescFadeInAnimation?.let {
                it.removeAllListeners()
                if (it.isRunning) {
                    it.end()
                }
            }
            selectingCardDescFadeInAnimation = null
            selectingCardDescFadeOutAnimation =
                SingerDuelConfig.Animation.Others.buildViewSelectingCardDescFadeOutAnimation(
                    singerDuelHandCardsHolder_v_selectingCardDesc,
                    singerDuelHandCardsHolder_tv_selectingCardDesc
                )?.also {
                    it.start()
                }
        }
    }

    /**
     * Events this holder raises towards the game screen as hand and seat animations progress.
     */
    interface HandCardsTransitionCallback {
        /**
         * Invoked when a discard animator starts, both for the local hand and for other seats.
         */
        fun onDiscardViewTransitionFinished()

        /**
         * Invoked right after a snatch animator is started.
         */
        fun onSnatchCardTransitionAnimationStarted()

        /**
         * Invoked with the card's hit resource name and the seat that was struck, after
         * processCardAttachViewTransitionAnimationFinished finds a non-empty name.
         */
        fun onCardSkillHitSeat(hitResourceName: String, targetSeat: SingerDuelSeatEntity)

        /**
         * @return true 表示卡牌由回调方自行管理, 不需要进行回收处理
         */
        fun onRespondingExamineCardTransitionAnimationFinished(respondingCardHolder: SingerDuelHandCardHolder): Boolean
    }

}
