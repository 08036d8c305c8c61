/*
 * Shows a panel where the local player picks one of the cards offered by a snatch step, then
 * animates the outcome. The holder inflates its layout, builds one item holder per snatchable card
 * on refresh, plays a staggered entry, and drives a countdown bar and label from presenter
 * callbacks. A click on a card sends its id to the presenter, and the snatch params report the
 * result through a registered listener. That listener hides the matching hand card, plays the
 * item's take animation and then flies the cards out; once the panel has faded, dismissal is
 * requested and onDismiss detaches the holder.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelPanelDismissCallback
import com.pelnoren.party.R

class SingerDuelGrabCardTakeCardPlayerHolder(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?
                                             , private val snatchCard: CardProcessParams.SnatchCard, private val listener: SingerDuelGrabCardHolderListener) :
        BaseMVPFrameHolder<SingerDuelGrabCardTakeCardPlayerContract.IView, SingerDuelGrabCardTakeCardPlayerContract.IPresenter, SingerDuelGrabCardTakeCardPlayerContract.IModel>(dependencyActivity, container, intent),
        SingerDuelGrabCardTakeCardPlayerContract.IView, SingerDuelPanelDismissCallback {

    private var singerDuelGrabCard_cl_root: ConstraintLayout? = null
    private var singerDuelGrabCard_tv_title: ColorfulTextView? = null
    private var singerDuelGrabCard_v_bg: View? = null
    private var singerDuelGrabCard_cl_progress: ConstraintLayout? = null
    private var singerDuelGrabCard_linearLayout: LinearLayout? = null
    private var singerDuelGrabCard_progressBar: SimpleRoundLineProgressBar? = null
    private var singerDuelGrabCard_iv_progressBar_thumb: ImageView? = null
    private var singerDuelGrabCard_tv_countDown: BaseTextView? = null
    /**
     * Null until onReceivedRefreshData, which replaces it with a fresh list in the order of
     * snatchCard.snatchableCards; the entry, result and flight code all walk this list.
     */
    private var mCardHolders: ArrayList<SingerDuelGrabCardTakeCardItemHolder>? = null
    /**
     * Pixel offset computed once at construction; each card slides up from this distance during
     * the entry animation.
     */
    private val dip50Value = DipPxConversion.dip2px(50f)

    /**
     * Created lazily and passed only to the snatched card's transition, so the panel fade and the
     * dismiss request each run once per flight rather than once per card.
     */
    private val _fadeOutListener: ViewTransitionAnimator.TransitionListener by lazy { object :
            ViewTransitionAnimator.TransitionListenerAdapter() {

        override fun onTransitionStarted() {
            onReceivedOutAnimation()
        }

        override fun onTransitionFinished() {
            // 动画结束后, 退出此面板.
            mPresenter.requestDismissPanel()
        }
    } }

    /**
     * Registered in onCreateView and again in onReceivedRefreshData, and removed in onDestroyView,
     * so results only reach this holder while its view exists.
     */
    private val _snatchCardResultListener: CardProcessParams.SnatchCard.SnatchCardResultListener =
            object : CardProcessParams.SnatchCard.SnatchCardResultListener {

        override fun onCardSnatched(isInProcess: Boolean, snatchedCard: SingerDuelCard, animationStartTimeMillis: Long, animationEndTimeMillis: Long) {
            // A result that arrives after the snatch process has ended skips all animation and
            // just closes the panel.
            if (!isInProcess) {
                mPresenter.requestDismissPanel()
                return
            }
            listener.onCardSnatched()
            // The hand card with the snatched id is hidden while its copy flies in;
            // onViewDestroyed restores visibility by passing null.
            listener.onInvisibleHandCards(intArrayOf(snatchedCard.id()))

            mCardHolders?.let { holders: ArrayList<SingerDuelGrabCardTakeCardItemHolder> ->
                for (holder: SingerDuelGrabCardTakeCardItemHolder in holders) {
                    // Only the first holder whose card id matches is animated, and the return ends
                    // the search; if none matches, no animation or dismiss is started here.
                    if (holder.card.id() == snatchedCard.id()) {
                        holder.startTakeCardAnimation(object : SingerDuelGrabCardTakeCardItemHolder.ItemAnimationListener {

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

    companion object {

        /**
         * Packs the room, play and pipeline ids into Intent extras under these keys, then
         * constructs and attaches the holder, so callers get a holder that is already attached.
         */
        fun open(dependencyActivity: FragmentActivity, container: ViewGroup?, snatchCard : CardProcessParams.SnatchCard
                 , roomId: String?, playId: String?, pipelineId: Int, listener: SingerDuelGrabCardHolderListener) : SingerDuelGrabCardTakeCardPlayerHolder {
            val intent = Intent()
            intent.putExtra("room_id", roomId)
            intent.putExtra("play_id", playId)
            intent.putExtra("pipelineId", pipelineId)

            val holder = SingerDuelGrabCardTakeCardPlayerHolder(dependencyActivity, container, intent, snatchCard, listener)
            holder.attach()
            return holder
        }
    }

    /**
     * Caches every view reference for later callbacks and registers the snatch listener before
     * returning the inflated view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.singer_duel_grab_card_take_card_player_holder, container, false)

        singerDuelGrabCard_cl_root = view.findViewById(R.id.singerDuelGrabCard_cl_root)
        singerDuelGrabCard_tv_title = view.findViewById(R.id.singerDuelGrabCard_tv_title)
        singerDuelGrabCard_v_bg = view.findViewById(R.id.singerDuelGrabCard_v_bg)
        singerDuelGrabCard_cl_progress = view.findViewById(R.id.singerDuelGrabCard_cl_progress)
        singerDuelGrabCard_linearLayout = view.findViewById(R.id.singerDuelGrabCard_linearLayout)
        singerDuelGrabCard_progressBar = view.findViewById(R.id.singerDuelGrabCard_progressBar)
        singerDuelGrabCard_iv_progressBar_thumb = view.findViewById(R.id.singerDuelGrabCard_iv_progressBar_thumb)
        singerDuelGrabCard_tv_countDown = view.findViewById(R.id.singerDuelGrabCard_tv_countDown)

        singerDuelGrabCard_progressBar?.apply {
            // The bar reports a float position that becomes the thumb's translationX, so the thumb
            // tracks the bar's progress.
            setSimpleRoundProgressBarListener {
                singerDuelGrabCard_iv_progressBar_thumb?.apply {
                    translationX = it
                }
            }
        }


        snatchCard.addSnatchResultListener(_snatchCardResultListener)
        return view
    }

    override fun providePresenter(): SingerDuelGrabCardTakeCardPlayerContract.IPresenter {
        // The presenter gets the same snatchCard instance that this view listens to, so the view
        // and the presenter work on one snatch step.
        return SingerDuelGrabCardTakeCardPlayerPresenter(snatchCard)
    }

    override fun provideModel(): SingerDuelGrabCardTakeCardPlayerContract.IModel {
        return SingerDuelGrabCardTakeCardPlayerModel()
    }

    override fun onReceivedRefreshData() {
        snatchCard.addSnatchResultListener(_snatchCardResultListener)

        // Old item views are cleared first so that repeated refreshes do not stack duplicate
        // cards.
        singerDuelGrabCard_linearLayout?.apply {
            removeAllViews()

            mCardHolders = ArrayList()
            for(card in snatchCard.snatchableCards) {
                mCardHolders?.add(SingerDuelGrabCardTakeCardItemHolder(LayoutInflater.from(context), this
                        , card, mOnClickListener))
            }
        }

        // 入场
        onReceivedEnterAnimation()
    }

    override fun onTakeCardSuccess(cardId: Int) {

    }

    /**
     * Bar, thumb and label are hidden together; nothing in this holder makes them visible again.
     */
    override fun onReceivedCountDownFinish() {
        singerDuelGrabCard_progressBar?.apply { visibility = View.INVISIBLE }
        singerDuelGrabCard_iv_progressBar_thumb?.apply { visibility = View.INVISIBLE }
        singerDuelGrabCard_tv_countDown?.apply { visibility = View.INVISIBLE }
    }

    override fun onReceivedStartCountDown(progress: Long, total: Long) {
        // The bar is configured with total as its maximum and the current progress; both Long
        // values are narrowed to Int.
        singerDuelGrabCard_progressBar?.apply { config(total.toInt(), progress.toInt(), 0) }
        updateTime(progress)
    }

    override fun onReceivedCountDownProgress(progress: Long) {
        singerDuelGrabCard_progressBar?.apply { setProgress(progress.toInt()) }
        updateTime(progress)
    }

    private var mCountDownTime: Int = 0
    private fun updateTime(progress: Long) {
        // Rounds progress up to whole thousands, e.g. 2001 gives 3, 2000 gives 2 and 999 gives 1,
        // so the label shows 0 only when progress reaches 0.
        val time: Int = (if (progress % 1000 > 0) progress / 1000 + 1 else progress / 1000).toInt()
        // The label is rewritten only when the whole-second value changes; since mCountDownTime
        // starts at 0, an initial value of 0 never sets the text.
        if (mCountDownTime != time) {
            mCountDownTime = time
            singerDuelGrabCard_tv_countDown?.apply {
                text = context.getString(R.string.room_time_formatter, time)
            }
        }
    }

    /**
     * Each card i waits 50*i ms, then fades in and rises from dip50Value to 0 over 350 ms; with
     * four cards the delays are 0, 50, 100 and 150, so the last one settles at 500 ms.
     */
    private fun onReceivedEnterAnimation() {
        mCardHolders?.also{holders: ArrayList<SingerDuelGrabCardTakeCardItemHolder> ->
            var animationDuration = 0
            val count = holders.size
            for(i in 0 until count) {
                if (i > 0) {
                    animationDuration += 50
                }

                ObjectAnimator.ofPropertyValuesHolder(holders[i].rootView,
                        PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                        PropertyValuesHolder.ofFloat("translationY", dip50Value.toFloat(), 0f)).apply {
                    duration = 350
                    startDelay = animationDuration.toLong()
                    interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                }.start()
            }
        }
    }

    /**
     * Fades the background, title and progress block together over 350 ms; the card views are left
     * to the flight transitions, which move them separately.
     */
    internal fun onReceivedOutAnimation() {

        AnimatorSet().apply {
            val bgAni = ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_v_bg,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).apply {
                duration = 350
                interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            }

            val tvTitleAni = ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_tv_title,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).apply {
                duration = 350
                interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            }

            val progressLayoutAni = ObjectAnimator.ofPropertyValuesHolder(singerDuelGrabCard_cl_progress,
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
                    .apply {
                        duration = 350
                        interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                    }

            playTogether(bgAni, tvTitleAni, progressLayoutAni)
            start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops a late snatch result from touching views that are already gone.
        snatchCard.removeSnatchResultListener(_snatchCardResultListener)
    }

    override fun onViewDestroyed(contentView: View) {
        super.onViewDestroyed(contentView)

        // 退出时取消手牌的不可见状态. 不管是过程取消还是正常完成.
        listener.onInvisibleHandCards(null)
    }

    /**
     * Only clicks on views with the root id count; the card is read from the tag_0 tag, and any
     * tag that is not a SingerDuelCard is ignored.
     */
    private val mOnClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.singerDuelGrabCard_cl_root -> {
                    // 获取 card中的唯一ID.
                    v.getTag(R.id.tag_0)?.also { id ->
                        if (id is SingerDuelCard) {
                            // 点击抢别人的牌.
                            mPresenter.takeCard(id.id())
                        }
                    }
                }
            }
        }
    }

    internal fun playSnatchedAnimation(snatchedCard: SingerDuelCard) {
        val rootLayout = singerDuelGrabCard_cl_root
        // Both target views must be laid out with a positive size, since the flight animation
        // measures them; otherwise no transition runs and the panel is dismissed at once.
        val cardLocation = listener.onProvideHandCardLocation(snatchedCard.id())?.view
        val personLocation = listener.onProvideSeatLocation(snatchCard.targetSeat.seatIndex)?.view
        val cardHolders = mCardHolders
        // The check needs a non-empty holder list as well, since the flight builds one transition
        // per holder.
        if (cardHolders == null || cardHolders.size == 0 || rootLayout == null
                || cardLocation == null || cardLocation.width <= 0 || cardLocation.height <= 0
                || personLocation == null || personLocation.width <= 0 || personLocation.height <= 0) {
            mPresenter.requestDismissPanel()
            return // 直接退出.
        }

        // Transitions are hosted by the panel root, so all card flights share its coordinate
        // space.
        ViewTransitionAnimator.Builder(rootLayout).apply {

            for(holder: SingerDuelGrabCardTakeCardItemHolder in cardHolders) {

                if (holder.card.id() == snatchedCard.id()) {
                    // The snatched card's face flies to its hand-card slot and carries
                    // _fadeOutListener, which starts the panel fade and then requests dismissal.
                    appendTransition(SingerDuelConfig.Animation.Card.buildHandCardsSnatchedFromSnatchAreaTransition(holder.cardView
                            , cardLocation, holder.cardOutlineProvider, _fadeOutListener))
                } else {
                    // Every other card sends only its background view toward the target seat, with
                    // no listener attached.
                    appendTransition(SingerDuelConfig.Animation.Card.buildHandCardsSnatchedFromSnatchAreaTransition(holder.cardBgView
                            , personLocation, holder.cardOutlineProvider, null))
                }
            }

        }.build().start()
    }

    /**
     * Detaching is the last step of every exit path here, both after the fade-out and after an
     * early dismiss request.
     */
    override fun onDismiss() { detach() }
}
