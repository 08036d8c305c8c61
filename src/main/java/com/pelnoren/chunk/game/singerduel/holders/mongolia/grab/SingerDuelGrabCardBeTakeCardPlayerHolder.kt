/*
 * Shows the panel for the player whose hand cards can be snatched. It lists the snatchable cards,
 * flies each one in from its hand position, and runs a countdown bar and seconds label driven by
 * the contract's view callbacks. A result listener on the snatch card, added in onCreateView and
 * removed in onDestroyView, drives the ending. When a card is taken in process, that item plays
 * its take animation; the snatched card then flies to the playing seat while the rest fly back to
 * their hand slots. The snatched card's transition fades out the panel and then asks the presenter
 * to dismiss it, and onDismiss detaches the holder.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelPanelDismissCallback
import com.pelnoren.party.R

/**
 * playIngSeatIndex is used twice: for the number in the title hint, and to look up the seat view
 * the snatched card flies to. The listener supplies the hand-card and seat views and is told which
 * hand cards to hide.
 */
class SingerDuelGrabCardBeTakeCardPlayerHolder(
        dependencyActivity: FragmentActivity
        , container: ViewGroup?
        , intent: Intent?
        , private val playIngSeatIndex: Int
        , private val snatchCard: CardProcessParams.SnatchCard
        , private val listener: SingerDuelGrabCardHolderListener
) : BaseMVPFrameHolder<SingerDuelGrabCardBeTakeCardPlayerContract.IView, SingerDuelGrabCardBeTakeCardPlayerContract.IPresenter, SingerDuelGrabCardBeTakeCardPlayerContract.IModel>(dependencyActivity, container, intent), SingerDuelGrabCardBeTakeCardPlayerContract.IView, SingerDuelPanelDismissCallback {

    companion object {
        //客户端被抢的卡牌

        fun open(
                dependencyActivity: FragmentActivity
                , container: ViewGroup?
                , playIngSeatIndex: Int
                , snatchCard: CardProcessParams.SnatchCard
                , listener: SingerDuelGrabCardHolderListener
        ): SingerDuelGrabCardBeTakeCardPlayerHolder {
            // Passes a null intent and attaches at once, so callers receive a holder that is
            // already attached.
            return SingerDuelGrabCardBeTakeCardPlayerHolder(dependencyActivity, container, null, playIngSeatIndex, snatchCard, listener)
                    .apply {
                        attach()
                    }
        }
    }


    /**
     * These view references are filled in onCreateView and stay nullable, so every later use goes
     * through a safe call.
     */
    private var singerDuelGrabCard_tv_title: ColorfulTextView? = null
    private var singerDuelGrabCard_cl_root: ConstraintLayout? = null
    private var singerDuelGrabCard_v_bg: View? = null
    private var singerDuelGrabCard_tv_titleHint: BaseTextView? = null
    private var singerDuelGrabCard_cl_progress: ConstraintLayout? = null
    private var singerDuelGrabCard_linearLayout: LinearLayout? = null
    private var singerDuelGrabCard_progressBar: SimpleRoundLineProgressBar? = null
    private var singerDuelGrabCard_iv_progressBar_thumb: ImageView? = null
    private var singerDuelGrabCard_tv_countDown: BaseTextView? = null

    /**
     * Holds the last whole-second value written to the countdown label. Because it starts at 0, a
     * first reading that rounds to 0 seconds leaves the label untouched.
     */
    private var mCountDownTime = 0
    /**
     * Stays null until the first refresh, and the enter and snatch animations do nothing while it
     * is null. Each refresh rebuilds it in the same order as snatchableCards.
     */
    private var mCardHolders: ArrayList<SingerDuelGrabCardBeTakeCardItemHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.singer_duel_grab_card_be_take_card_player_holder, container, false)
        singerDuelGrabCard_tv_title = view.findViewById(R.id.singerDuelGrabCard_tv_title)
        singerDuelGrabCard_cl_root = view.findViewById(R.id.singerDuelGrabCard_cl_root)
        singerDuelGrabCard_v_bg = view.findViewById(R.id.singerDuelGrabCard_v_bg)
        singerDuelGrabCard_tv_titleHint = view.findViewById(R.id.singerDuelGrabCard_tv_titleHint)
        singerDuelGrabCard_cl_progress = view.findViewById(R.id.singerDuelGrabCard_cl_progress)
        singerDuelGrabCard_linearLayout = view.findViewById(R.id.singerDuelGrabCard_linearLayout)
        singerDuelGrabCard_progressBar = view.findViewById(R.id.singerDuelGrabCard_progressBar)
        singerDuelGrabCard_iv_progressBar_thumb = view.findViewById(R.id.singerDuelGrabCard_iv_progressBar_thumb)
        singerDuelGrabCard_tv_countDown = view.findViewById(R.id.singerDuelGrabCard_tv_countDown)
        // The thumb's horizontal offset is set directly to the value the bar reports, so it moves
        // along with the progress.
        singerDuelGrabCard_progressBar?.setSimpleRoundProgressBarListener { progress -> singerDuelGrabCard_iv_progressBar_thumb?.translationX = progress.toFloat() }
        // Gives the bar a placeholder range of 100 until onReceivedStartCountDown supplies the
        // real total.
        singerDuelGrabCard_progressBar?.config(100, 0, 0)
        // Paired with the removal in onDestroyView, so results stop arriving once the view is
        // gone.
        snatchCard.addSnatchResultListener(snatchCardResultListener)
        return view
    }


    override fun providePresenter(): SingerDuelGrabCardBeTakeCardPlayerContract.IPresenter = SingerDuelGrabCardBeTakeCardPlayerPresenter(snatchCard)

    override fun provideModel(): SingerDuelGrabCardBeTakeCardPlayerContract.IModel = SingerDuelGrabCardBeTakeCardPlayerModel()

    override fun onReceivedRefreshData() {
        // The seat index is shown plus one, so index 2 appears as 3.
        singerDuelGrabCard_tv_titleHint?.text = singerDuelGrabCard_tv_titleHint?.context?.getString(R.string.singer_duel_grab_card_be_take_a_card, playIngSeatIndex + 1)

        singerDuelGrabCard_linearLayout?.apply {
            // Clears the views left by an earlier refresh before new item holders are built with
            // this layout as their parent.
            removeAllViews()
            mCardHolders = ArrayList()
            snatchCard.snatchableCards.forEach {
                mCardHolders?.add(SingerDuelGrabCardBeTakeCardItemHolder(LayoutInflater.from(context), this, it))
            }
        }
        // Runs only after mCardHolders has been rebuilt, because the enter animation iterates that
        // list.
        onReceivedEnterAnimation()
    }

    override fun onReceivedCountDownFinish() {
        // INVISIBLE rather than GONE, so the hidden views keep their layout space.
        singerDuelGrabCard_progressBar?.visibility = View.INVISIBLE
        singerDuelGrabCard_iv_progressBar_thumb?.visibility = View.INVISIBLE
        singerDuelGrabCard_tv_countDown?.visibility = View.INVISIBLE
    }


    override fun onReceivedStartCountDown(progress: Long, total: Long) {
        // Reconfigures the bar with the real total and the current progress. Both are narrowed
        // from Long to Int.
        singerDuelGrabCard_progressBar?.config(total.toInt(), progress.toInt(), 0)
        updateTime(progress)
    }

    override fun onReceivedCountDownProgress(progress: Long) {
        singerDuelGrabCard_progressBar?.setProgress(progress.toInt())
        updateTime(progress)
    }


    private fun updateTime(progress: Long) {
        // Rounds milliseconds up to whole seconds. For example, 2500 becomes 2 plus 1, which is 3;
        // 3000 stays 3; 1 becomes 1.
        val countDownTime = ((progress / 1000).let { if (progress % 1000 > 0) it + 1 else it }).toInt()
        // Rewrites the label only when the second changes, not on every progress tick.
        if (mCountDownTime != countDownTime) {
            mCountDownTime = countDownTime
            singerDuelGrabCard_tv_countDown?.text = singerDuelGrabCard_tv_countDown?.context?.getString(R.string.room_time_formatter, countDownTime)
        }
    }


    internal fun onReceivedOutAnimation() {
        AnimatorSet().apply {
            // Fades the background, title and progress area over 350 ms together. The card items
            // are not touched here; their own transitions move them.
            playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_v_bg, PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
                            .apply {
                                duration = 350
                                interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                            },
                    ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_tv_title, PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
                            .apply {
                                duration = 350
                                interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                            },
                    ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_cl_progress, PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
                            .apply {
                                duration = 350
                                interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                            }
            )
            start()
        }

    }


    private fun onReceivedEnterAnimation() {
        mCardHolders?.forEach { holder ->
            val cardView = holder.cardView
            // A card already laid out can be measured now. Otherwise the code waits for a layout
            // pass.
            if (ViewCompat.isLaidOut(cardView)) {
                startCardEnterAnimation(holder)
            } else {
                cardView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Waits until the card has a real width, then removes the listener so the
                        // animation starts exactly once.
                        if (cardView.width > 0) {
                            cardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            startCardEnterAnimation(holder)
                        }
                    }
                })
            }
        }
    }

    internal fun startCardEnterAnimation(holder: SingerDuelGrabCardBeTakeCardItemHolder) {
        singerDuelGrabCard_cl_root?.also { root ->
            ViewTransitionAnimator.Builder(root)
                    .apply {
                        val from = listener.onProvideHandCardLocation(holder.card.id())?.view
                        // The hand slot must exist and have a size. Otherwise no transition is
                        // added, and the empty builder is still built and started.
                        if (from != null && from.width > 0 && from.height > 0) {
                            appendTransition(SingerDuelConfig.Animation.Card.buildHandCardsBeSnatchedFromHandAreaTransition(
                                    from
                                    , holder.cardView
                                    , holder.cardOutlineProvider
                                    , object : ViewTransitionAnimator.TransitionListenerAdapter() {
                                override fun onTransitionFinished() {
                                    // Sets the item's root back to full opacity once the card
                                    // lands.
                                    holder.rootView.alpha = 1f
                                }
                            }
                            ))
                        }
                    }
                    .build()
                    .start()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops result callbacks once the view is torn down.
        snatchCard.removeSnatchResultListener(snatchCardResultListener)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // Asks the listener to hide the hand cards that appear in this panel, by their ids.
        listener.onInvisibleHandCards(snatchCard.snatchableCards.map { it.id() }.toIntArray())

    }

    override fun onViewDestroyed(contentView: View) {
        super.onViewDestroyed(contentView)
        // Clears the hidden set with null when the view goes away.
        listener.onInvisibleHandCards(null)
    }

    private val snatchCardResultListener = object : CardProcessParams.SnatchCard.SnatchCardResultListener {
        override fun onCardSnatched(isInProcess: Boolean, snatchedCard: SingerDuelCard, animationStartTimeMillis: Long, animationEndTimeMillis: Long) {
            // A result outside the process skips all animation and only asks to dismiss.
            if (!isInProcess) {
                mPresenter.requestDismissPanel()
            } else {


                listener.onCardSnatched()
                mCardHolders?.also {
                    for (holder in it) {
                        // Only the first holder whose id matches animates. The return then leaves
                        // onCardSnatched. If nothing matches, nothing further happens.
                        if (holder.card.id() == snatchedCard.id()) {
                            holder.startTakeCardAnimation(object : SingerDuelGrabCardBeTakeCardItemHolder.ItemAnimationListener {
                                // The flight to the seat starts only after the item's own take
                                // animation ends.
                                override fun itemAnimationEnd() {
                                    playSnatchedAnimation(snatchedCard)
                                }
                            })
                            return
                        }
                    }
                }

            }
        }
    }


    internal fun playSnatchedAnimation(snatchedCard: SingerDuelCard) {

        // The panel root is the animation container, and the playing seat's view is the snatched
        // card's target.
        val from = singerDuelGrabCard_cl_root
        val to = listener.onProvideSeatLocation(playIngSeatIndex)?.view
        mCardHolders?.also { holders ->
            if (holders.isEmpty()) {
                mPresenter.requestDismissPanel()
                return
            }

            // The target seat must exist and be laid out. Otherwise no transition runs, and
            // the panel is dismissed at once.
            if (from != null && to != null && to.width > 0 && to.height > 0) {
                ViewTransitionAnimator.Builder(from)
                        .apply {
                            holders.forEach { holder ->
                                if (holder.card.id() == snatchedCard.id()) {
                                    // Only the snatched card's transition carries fadeOutListener.
                                    // Its start and finish drive the panel fade and the dismissal.
                                    appendTransition(SingerDuelConfig.Animation.Card.buildHandCardsSnatchedFromSnatchAreaTransition(
                                            handCard = holder.cardView
                                            , anchor = to
                                            , cloneViewOutlineProvider = holder.cardOutlineProvider
                                            , listener = fadeOutListener
                                    ))
                                } else {
                                    // the other cards fly back to their hand card positions
                                    val fadeFrom = listener.onProvideHandCardLocation(holder.card.id())?.view
                                    // A card whose hand slot is missing or has no size gets no
                                    // transition.
                                    if (fadeFrom != null && fadeFrom.width > 0 && fadeFrom.height > 0) {
                                        appendTransition(SingerDuelConfig.Animation.Card.buildHandCardsSnatchedFromSnatchAreaTransition(
                                                handCard = holder.cardView
                                                , anchor = fadeFrom
                                                , cloneViewOutlineProvider = holder.cardOutlineProvider
                                                , listener = null
                                        ))
                                    }
                                }
                            }
                        }
                        .build()
                        .start()
            } else {
                mPresenter.requestDismissPanel()
            }

        }

    }


    /**
     * A single lazy instance is shared, so every snatched-card transition reports to the same
     * start and finish handlers.
     */
    private val fadeOutListener by lazy {
        object : ViewTransitionAnimator.TransitionListenerAdapter() {
            /**
             * The panel begins fading as soon as the snatched card starts flying.
             */
            override fun onTransitionStarted() {
                onReceivedOutAnimation()
            }

            /**
             * Dismissal is requested only after the snatched card reaches the seat.
             */
            override fun onTransitionFinished() {
                mPresenter.requestDismissPanel()
            }
        }
    }

    override fun onDismiss() {
        // Invoked as the dismiss callback. It detaches the holder that open attached.
        detach()
    }
}
