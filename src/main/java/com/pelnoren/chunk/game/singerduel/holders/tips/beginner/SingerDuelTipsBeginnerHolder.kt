/*
 * Shows a beginner tip bubble next to a seat avatar during a singer duel round and animates it in
 * and out. The presenter calls onReceivedBeginnerStartPlayCardPerRound, which asks the callback
 * for that seat's avatar location, waits for layout if needed, and passes the avatar's window
 * rectangle to showTipsView. showTipsView attaches the content, positions and mirrors it by team,
 * then runs onAttach. Show and hide go through onReceivedContentVisible using one shared
 * _animator, which is ended before each new animation, in setRoundWaiting and on view destruction.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.beginner

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsHolder
import com.pelnoren.party.R

/**
 * The avatar location callback is kept in iSingerDuelTipsBeginnerHolder, and the console is kept
 * in _console for provideModel.
 */
class SingerDuelTipsBeginnerHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    console: VoiceChatRoomConsole,
    callback: ISingerDuelTipsBeginnerHolder
) : SingerDuelTipsHolder<SingerDuelTipsBeginnerContract.IView, SingerDuelTipsBeginnerContract.IPresenter, SingerDuelTipsBeginnerContract.IModel>(
    dependencyActivity,
    container,
    null
),
    SingerDuelTipsBeginnerContract.IView {
    /**
     * Supplies the location provider for a team's seat avatar. A null result means no tip is shown
     * for that seat.
     */
    interface ISingerDuelTipsBeginnerHolder {
        fun provideSeatAvatarLocationProvider(@SingerDuelConfig.Team team: Int, seatIndex: Int): ViewLocationProvider?
    }

    private lateinit var _console: VoiceChatRoomConsole
    /**
     * Holds the latest show or hide animation. Ending it jumps to its final values and runs its
     * end listener, so visibility is settled before anything new starts.
     */
    private var _animator: Animator? = null
    private var iSingerDuelTipsBeginnerHolder: ISingerDuelTipsBeginnerHolder? = null

    /**
     * The console and callback are stored before mPresenter.setInit() runs.
     */
    init {
        _console = console
        this.iSingerDuelTipsBeginnerHolder = callback
        mPresenter.setInit()
    }

    /**
     * The view is inflated unattached (attachToRoot false). onAddToContainer adds it to the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(
            R.layout.layout_holder_singer_duel_tips_beginner,
            container,
            false
        )
    }

    private var singerDuelTipsBeginnerHolder_iv_bg: View? = null
    private var singerDuelTipsBeginnerHolder_iv_beginner: View? = null
    private var singerDuelTipsBeginnerHolder_tv_beginner: View? = null
    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // The bubble background starts unmirrored. showTipsView flips it to 180 degrees for any
        // team other than 1.
        singerDuelTipsBeginnerHolder_iv_bg =
            contentView.findViewById<View>(R.id.singerDuelTipsBeginnerHolder_iv_bg)?.apply {
            rotationY = 0F
            SingerDuelConfig.Resources.displayNineResource(
                "music_killers_img_tiro_bubble.9.png",
                this,
                false
            )
        }
        singerDuelTipsBeginnerHolder_iv_beginner =
            contentView.findViewById(R.id.singerDuelTipsBeginnerHolder_iv_beginner)
        singerDuelTipsBeginnerHolder_tv_beginner =
            contentView.findViewById(R.id.singerDuelTipsBeginnerHolder_tv_beginner)
    }

    override fun providePresenter(): SingerDuelTipsBeginnerContract.IPresenter =
        SingerDuelTipsBeginnerPresenter()

    override fun provideModel(): SingerDuelTipsBeginnerContract.IModel {
        return SingerDuelTipsBeginnerModel(
            _console
        )
    }

    /**
     * Returns early if the activity check fails or the callback gives no provider. If the
     * provider's view is null, neither branch matches and nothing is shown.
     */
    override fun onReceivedBeginnerStartPlayCardPerRound(
        @SingerDuelConfig.Team team: Int,
        seatIndex: Int,
        onAttach: () -> Unit
    ) {
        if (activity?.checkRun() != true) return
        iSingerDuelTipsBeginnerHolder?.provideSeatAvatarLocationProvider(team, seatIndex)?.apply {
            when {
                this.view?.isLaidOut == false -> {
                    this.view?.apply {
                        viewTreeObserver.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // A layout pass can report zero size. The listener stays
                                // registered until it sees positive width and height, then removes
                                // itself so the tip is shown once.
                                if (this@apply.width > 0 && this@apply.height > 0) {
                                    this@apply.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    // A null rectangle from the provider leaves the tip unshown
                                    // and onAttach uncalled.
                                    provideViewRectInWindow(null)?.apply {
                                        showTipsView(this, team, onAttach)
                                    }
                                }
                            }
                        })
                    }
                }
                this.view?.isLaidOut == true -> {
                    provideViewRectInWindow(null)?.apply {
                        showTipsView(this, team, onAttach)
                    }
                }
            }
        }
    }

    private fun showTipsView(
        rect: RectF,
        @SingerDuelConfig.Team team: Int,
        onAttach: () -> Unit
    ) {
        // This check runs again because the method can be reached later from the layout listener,
        // when the activity may no longer pass the check.
        if (activity?.checkRun() != true) return
        attach()
        contentView?.apply {
            val lp = layoutParams
            // Example: at density 2, 41dp is 82px and 48dp is 96px. For an avatar rect with top
            // 300 and width 96px, topMargin is 300 + 82 * 96 / 96 = 382. A 192px-wide avatar gives
            // 300 + 164 = 464.
            if (lp is ViewGroup.MarginLayoutParams) {
                // Vertical offset scales 41dp relative to a 48dp-wide avatar
                lp.topMargin =
                    (rect.top + DipPxConversion.dip2px(
                        context,
                        41f
                    ) * (rect.right - rect.left) / DipPxConversion.dip2px(
                        context,
                        48f
                    )).toInt()
                // Team 1 places the bubble to the right of the avatar. Any other team value
                // mirrors it to the left, with the background flipped and the inner margins
                // swapped.
                when (team) {
                    1 -> {
                        singerDuelTipsBeginnerHolder_iv_beginner?.apply {
                            val childLP = layoutParams
                            if (childLP is ViewGroup.MarginLayoutParams) {
                                childLP.marginStart =
                                    context.resources.getDimensionPixelSize(R.dimen.design_space_40)
                                layoutParams = childLP
                            }
                        }
                        singerDuelTipsBeginnerHolder_tv_beginner?.apply {
                            val childLP = layoutParams
                            if (childLP is ViewGroup.MarginLayoutParams) {
                                childLP.marginEnd =
                                    context.resources.getDimensionPixelSize(R.dimen.design_space_24)
                                layoutParams = childLP
                            }
                        }
                        singerDuelTipsBeginnerHolder_iv_bg?.rotationY = 0F
                        // rect.left + rect.width() equals rect.right, so the bubble starts at the
                        // avatar's right edge.
                        lp.leftMargin = (rect.left + rect.width()).toInt()
                        // measure(0, 0) passes UNSPECIFIED specs, giving the content's natural
                        // size for the pivot. The left edge at mid-height is the pivot, so the
                        // scale animation grows out from the avatar side.
                        this.measure(0, 0)
                        pivotX = 0f
                        pivotY = (measuredHeight / 2).toFloat()
                    }
                    else -> {
                        singerDuelTipsBeginnerHolder_iv_beginner?.apply {
                            val childLP = layoutParams
                            if (childLP is ViewGroup.MarginLayoutParams) {
                                childLP.marginStart =
                                    context.resources.getDimensionPixelSize(R.dimen.design_space_24)
                                layoutParams = childLP
                            }
                        }
                        singerDuelTipsBeginnerHolder_tv_beginner?.apply {
                            val childLP = layoutParams
                            if (childLP is ViewGroup.MarginLayoutParams) {
                                childLP.marginEnd =
                                    context.resources.getDimensionPixelSize(R.dimen.design_space_40)
                                layoutParams = childLP
                            }
                        }
                        singerDuelTipsBeginnerHolder_iv_bg?.rotationY = 180F
                        // Measurement must come before the left margin, which depends on
                        // measuredWidth. Example: rect.left 500 and measuredWidth 200 give
                        // leftMargin 300, so the bubble's right edge touches the avatar.
                        this.measure(0, 0)
                        lp.leftMargin = (rect.left - measuredWidth).toInt()
                        // The pivot is the right edge, the one next to the avatar, so scaling
                        // starts there.
                        pivotX = measuredWidth.toFloat()
                        pivotY = (measuredHeight / 2).toFloat()
                    }
                }
                // The params are assigned back so the new margins trigger a relayout.
                layoutParams = lp
            }
            // onAttach runs whenever contentView is non-null, even if the params were not
            // MarginLayoutParams and no positioning happened.
            onAttach.invoke()
        }
    }

    /**
     * The running animation is ended first so its listener settles visibility before the new
     * animation replaces _animator.
     */
    override fun onReceivedContentVisible(visible: Boolean) {
        _animator?.end()
        when (visible) {
            true -> {
                contentView?.apply {
                    this.visibility = View.VISIBLE
                    // Shows by scaling from 0 to 1 on both axes over 400 ms around the pivot set
                    // in showTipsView.
                    _animator = ObjectAnimator.ofPropertyValuesHolder(
                        this,
                        PropertyValuesHolder.ofFloat(
                            "scaleX",
                            0F,
                            1F
                        ),
                        PropertyValuesHolder.ofFloat("scaleY", 0F, 1F)
                    ).apply {
                        interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                        duration = 400L
                        removeAllListeners()
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                // Alpha is reset because the hide animation leaves it at 0 and the
                                // show animation does not animate alpha.
                                contentView?.alpha = 1F
                                contentView?.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                contentView?.visibility = View.VISIBLE
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                super.onAnimationCancel(animation)
                                contentView?.visibility = View.VISIBLE
                            }
                        })
                        start()
                    }
                }
            }
            false -> {
                contentView?.apply {
                    // Hides by scaling and fading from 1 to 0 over 400 ms. The view stays visible
                    // while this runs and only becomes INVISIBLE at end or cancel.
                    _animator = ObjectAnimator.ofPropertyValuesHolder(
                        this,
                        PropertyValuesHolder.ofFloat(
                            "scaleX",
                            1F,
                            0F
                        ),
                        PropertyValuesHolder.ofFloat("scaleY", 1F, 0F),
                        PropertyValuesHolder.ofFloat("alpha", 1F, 0F)
                    ).apply {
                        interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                        duration = 400L
                        removeAllListeners()
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                super.onAnimationStart(animation)
                                contentView?.visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                contentView?.visibility = View.INVISIBLE
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                super.onAnimationCancel(animation)
                                contentView?.visibility = View.INVISIBLE
                            }
                        })
                        start()
                    }
                }
            }
        }
    }

    override fun onReceivedRoundWaiting() {
        setRoundWaiting()
    }

    override fun onAddToContainer(contentView: View, container: ViewGroup) {
        // Index 0 draws the tip beneath the container's other children.
        container.addView(contentView, 0)
    }

    /**
     * Detaches the view, then tells the presenter as though the view had been destroyed.
     */
    fun detachAll() {
        super.detach()
        mPresenter.pretendOnIViewDestroyed()
    }

    override fun onViewDestroyed(contentView: View) {
        // The animator is ended before teardown so no animation keeps running on the destroyed
        // view.
        _animator?.end()
        super.onViewDestroyed(contentView)
    }

    /**
     * Acts only when attached and currently VISIBLE. Ending the animator can run a show listener
     * that sets VISIBLE, so INVISIBLE is forced afterwards to win.
     */
    override fun setRoundWaiting() {
        super.setRoundWaiting()
        when {
            isAttached -> {
                contentView?.visibility?.apply {
                    if (this == View.VISIBLE) {
                        _animator?.end()
                        contentView?.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}
