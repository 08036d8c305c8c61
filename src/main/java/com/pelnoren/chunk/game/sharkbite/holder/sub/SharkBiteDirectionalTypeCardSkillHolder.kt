/*
 * Plays a card-skill effect in which the card's icon appears at a deck anchor, grows and fades in,
 * then moves to a seat anchor while shrinking and fading, after which the card's Lottie skill
 * animation plays and the holder tears itself down. Control runs from `attach()` to a one-shot
 * layout listener, then to a zero-duration transition to the deck anchor. When that finishes, an
 * 800 ms transition to the seat begins, with a custom interpolator driving scale and alpha. Its
 * end listener hides the icon and starts the Lottie animation, whose end or cancel calls
 * `detach()`. `_viewTransitionAnimator` holds the running 800 ms animator, and listeners compare
 * against it so callbacks from any other animator are ignored.
 */
package com.pelnoren.chunk.game.sharkbite.holder.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.ImageView
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 *  <p>功能描述：方向性目标卡牌动画ViewHolder</p>
 */
class SharkBiteDirectionalTypeCardSkillHolder(val card: SharkBiteCard, inflater: LayoutInflater, container: ViewGroup, deckAnchor: View, seatAnchor: View) {
    /**
     * Non-null only while the 800 ms move is running; cleared on its end or cancel and in
     * `detach()`.
     */
    internal var _viewTransitionAnimator: ViewTransitionAnimator? = null

    internal val _containerRef = WeakReference<ViewGroup>(container)
    internal val _deckAnchorRef = WeakReference<View>(deckAnchor)
    internal val _seatAnchorRef = WeakReference<View>(seatAnchor)

    /**
     * Shared easing used for every phase of the custom scale, alpha and movement curve.
     */
    internal val _interpolator: Interpolator by lazy {
        SharkBiteConfig.Animation.generateDecelerateInterpolator()
    }

    /**
     * Ends the holder's lifetime on both normal end and cancel of the skill animation.
     */
    internal val _cardSkillAnimationListener: EffectAnimationListener by lazy {
        object : EffectAnimationListenerAdapter() {
            override fun onAnimationCancel() {
                detach()
            }

            override fun onAnimationEnd() {
                detach()
            }
        }
    }

    internal val _viewTransitionAnimatorListener: ViewTransitionAnimator.AnimatorListener by lazy {
        object : ViewTransitionAnimator.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: ViewTransitionAnimator) {
                // Identity check ignores callbacks from an animator that `detach()` has already
                // dropped.
                if (_viewTransitionAnimator == animator) {
                    _viewTransitionAnimator = null

                    // Hides the icon so only the skill animation is visible at the seat.
                    sharkBiteDirectionalTypeCardSkillHolder_iv_icon.alpha = 0f

                    _root.run {
                        // Scale is picked by the card type string: "trap", "curse" and "snatch"
                        // give 1.6666666, any other type gives 0.5.
                        scaleX = when (card.type()) {
                            "trap" -> 1.6666666f
                            "curse" -> 1.6666666f
                            "snatch" -> 1.6666666f
                            else -> 0.5f
                        }
                        scaleY = scaleX
                    }

                    // Listener is added before the resource is displayed so the end or cancel
                    // reaches `detach()`; `detach()`'s `removeAllListeners()` keeps repeated runs
                    // from stacking it.
                    sharkBiteDirectionalTypeCardSkillHolder_fsav_skillAnim.addAnimationListener(_cardSkillAnimationListener)
                    SharkBiteConfig.Resources.displayLottieResourceWithConfig(card.attackSeatSkillAnimationResourceName(), sharkBiteDirectionalTypeCardSkillHolder_fsav_skillAnim)
                }
            }

            override fun onAnimationCancel(animator: ViewTransitionAnimator) {
                if (_viewTransitionAnimator == animator) {
                    _viewTransitionAnimator = null
                    // A cancelled move skips the skill animation and tears down at once.
                    detach()
                }
            }
        }
    }

    /**
     * Inflated without attaching; it joins the container only in `attach()`.
     */
    internal val _root: View = inflater.inflate(R.layout.part_shark_bite_directional_type_card_skill, container, false)

    internal val sharkBiteDirectionalTypeCardSkillHolder_iv_icon: ImageView =
            _root.findViewById(R.id.sharkBiteDirectionalTypeCardSkillHolder_iv_icon) as ImageView
    internal val sharkBiteDirectionalTypeCardSkillHolder_fsav_skillAnim: FixedSizeAnimationView =
            _root.findViewById(R.id.sharkBiteDirectionalTypeCardSkillHolder_fsav_skillAnim) as FixedSizeAnimationView


    /**
     * One lazy instance, so `detach()` can remove the same listener `attach()` added.
     */
    private val _rootLayoutChangeListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // One-shot, so the two-step transition starts once per `attach()`.
                _root.removeOnLayoutChangeListener(this)
                val container = _containerRef.get()
                val deckAnchor = _deckAnchorRef.get()
                val seatAnchor = _seatAnchorRef.get()
                // All three weak references must still be alive; otherwise `detach()` runs.
                if (null != container && null != deckAnchor && null != seatAnchor) {
                    ViewTransitionAnimator.Builder(container)
                            .appendTransition(
                                    ViewTransitionAnimator.TransitionBuilder(_root, deckAnchor)
                                            .alphaFadeoutEnabled(false)
                                            .removeViewWhileFinished(false)
                                            .duration(0)
                                            .scaleEnabled(false)
                                            .transitionType(0)
                                            .addTransitionListener(object : ViewTransitionAnimator.TransitionListenerAdapter() {
                                                override fun onTransitionFinished() {
                                                    // The 800 ms duration matches the `input * 800`
                                                    // mapping below, so the interpolator works in
                                                    // milliseconds.
                                                    _viewTransitionAnimator = ViewTransitionAnimator.Builder(container)
                                                            .appendTransition(ViewTransitionAnimator.TransitionBuilder(_root, seatAnchor)
                                                                    .alphaFadeoutEnabled(false)
                                                                    .removeViewWhileFinished(false)
                                                                    .duration(800)
                                                                    .scaleEnabled(false)
                                                                    .transitionType(0)
                                                                    .layoutInterpolator(object : Interpolator {
                                                                        // 前200ms图标放大淡入，停留至400ms后开始移动并缩小，最后100ms淡出
                                                                        override fun getInterpolation(input: Float): Float {
                                                                            // `input` 0.5 gives 400 ms, the first branch, scale
                                                                            // 1 and alpha 1. `input` 0.9 gives 720 ms, so
                                                                            // progress = interp(0.8), scale = 1 −
                                                                            // 0.5·interp(0.8), and alpha = interp((800−720)/100)
                                                                            // = interp(0.8).
                                                                            return input.times(800f).run {
                                                                                if (this <= 400f) {
                                                                                    if (this <= 200f) {
                                                                                        // Over 0–200 ms, scale rises from 0.5 toward 1 and
                                                                                        // alpha from 0 toward 1 on the eased curve.
                                                                                        val interpolation = _interpolator.getInterpolation(this / 200f)
                                                                                        time(0.5f + 0.5f * interpolation, interpolation)
                                                                                    } else {
                                                                                        time(1f, 1f)
                                                                                    }
                                                                                } else {
                                                                                    // After 400 ms, movement progress runs over the
                                                                                    // remaining 400 ms, and scale falls from 1 toward
                                                                                    // 0.5 as it goes.
                                                                                    val progress = _interpolator.getInterpolation((this - 400f) / 400f)
                                                                                    time(
                                                                                            (1f - 0.5f * progress),
                                                                                            if (this > 700f) {
                                                                                                // Alpha fades only in the last 100 ms, from 700 to
                                                                                                // 800.
                                                                                                _interpolator.getInterpolation((800f - this) / 100f)
                                                                                            } else {
                                                                                                1f
                                                                                            })
                                                                                    // The eased progress is returned as the layout
                                                                                    // fraction, so the root only starts moving at 400
                                                                                    // ms.
                                                                                    progress
                                                                                }
                                                                            }
                                                                        }

                                                                        // Applies scale and alpha as a side effect, then
                                                                        // returns 0 so the layout stays at its start
                                                                        // position during the first 400 ms.
                                                                        fun time(scale: Float, alpha: Float): Float {
                                                                            _root.run {
                                                                                scaleX = scale
                                                                                scaleY = scale
                                                                            }
                                                                            sharkBiteDirectionalTypeCardSkillHolder_iv_icon.alpha = alpha
                                                                            return 0f
                                                                        }
                                                                    })
                                                            )
                                                            .build()
                                                    // Listener is attached before `start()` so end and
                                                    // cancel callbacks reach it.
                                                    _viewTransitionAnimator.apply {
                                                        if (null != this) {
                                                            addListener(_viewTransitionAnimatorListener)
                                                            start()
                                                        } else {
                                                            detach()
                                                        }
                                                    }
                                                }
                                            })

                            )
                            .build()
                            .start()
                } else {
                    detach()
                }
            }
        }
    }

    fun attach() {
        detach()
        val container = _containerRef.get() ?: return
        // Loads the card's icon before the view is added, so it is present for the fade-in.
        SharkBiteConfig.Resources.displayImageResource(card.attackSeatIconResourceName(), sharkBiteDirectionalTypeCardSkillHolder_iv_icon, false)
        _root.addOnLayoutChangeListener(_rootLayoutChangeListener)
        container.addView(_root)
    }

    fun detach() {
        _root.removeOnLayoutChangeListener(_rootLayoutChangeListener)
        sharkBiteDirectionalTypeCardSkillHolder_fsav_skillAnim.apply {
            removeAllListeners()
            clear()
        }
        (_root.parent as? ViewGroup)?.removeView(_root)
        // The field is cleared before `cancel()`, so a cancel callback fails the identity check in
        // `onAnimationCancel` and does not call `detach()` again.
        _viewTransitionAnimator.run {
            _viewTransitionAnimator = null
            this
        }?.cancel()
    }
}
