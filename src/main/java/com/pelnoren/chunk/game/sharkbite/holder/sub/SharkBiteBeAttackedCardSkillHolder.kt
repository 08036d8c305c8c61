/*
 * Plays a card's be-attacked skill effect inside a container, then moves it to a seat. attach()
 * adds the inflated root and waits for its first layout, which snaps the root onto the card skill
 * area anchor and starts the card's Lottie effect. When the effect ends, a 600 ms transition moves
 * the root to the seat anchor, shrinks it, fades the effect and removes the view. Every end,
 * cancel or lost weak reference leads to detach(), which clears listeners and animations so that
 * attach() can run again.
 */
package com.pelnoren.chunk.game.sharkbite.holder.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class SharkBiteBeAttackedCardSkillHolder {

    private val _root: View
    /**
     * The container and anchors are held weakly; if one has been collected, the step that needs it
     * calls detach() instead of going on.
     */
    private val _containerRef: WeakReference<ViewGroup>
    private val _cardSkillAreaAnchorRef: WeakReference<View>
    private val _seatAnchorRef: WeakReference<View>
    private val sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim: FixedSizeAnimationView
    /**
     * Only the seat-bound transition is stored; its listener compares animators against this
     * field.
     */
    private var _viewTransitionAnimator: ViewTransitionAnimator? = null
    /**
     * This decelerate curve drives both the shrinking and the layout progress during the first
     * half of the seat transition.
     */
    private val _interpolator: Interpolator by lazy { SharkBiteConfig.Animation.generateDecelerateInterpolator() }

    private val _cardSkillAnimationListener: EffectAnimationListener by lazy {
        object : EffectAnimationListenerAdapter() {
            override fun onAnimationCancel() {
                detach()
            }

            override fun onAnimationEnd() {
                val container = _containerRef.get()
                val seatAnchor = _seatAnchorRef.get()
                if (container == null || seatAnchor == null) {
                    detach()
                    return
                }
                // This animator removes _root when it finishes, and the listener below then
                // detaches.
                _viewTransitionAnimator = ViewTransitionAnimator.Builder(container)
                        .appendTransition(ViewTransitionAnimator.TransitionBuilder(_root, seatAnchor)
                                .alphaFadeoutEnabled(false)
                                .removeViewWhileFinished(true)
                                .duration(DURATION)
                                .scaleEnabled(false)
                                .transitionType(0)
                                .layoutInterpolator(object : Interpolator {
                                    // Scales the root down during the first part, then fades out the skill animation
                                    override fun getInterpolation(input: Float): Float {
                                        // Progress is measured on an 800 ms scale: up to 400 ms
                                        // the root shrinks, and after that the effect view fades.
                                        val alphaDuration = 400F
                                        val keepDuration = 200F
                                        val fullDuration = 800F
                                        val time = input * fullDuration
                                        val currentVisualFactor: Float
                                        var alpha  = 1f
                                        // While time is at most 400, scale is 0.2 plus 0.8 times
                                        // what the curve has left; for example, a curve value of
                                        // 0.75 gives 0.2 + 0.25 * 0.8 = 0.4.
                                        val linearFactor  = if (time <= alphaDuration) {
                                            var minVisualFactor = 0.2f
                                            currentVisualFactor = _interpolator.getInterpolation(time / alphaDuration)
                                            minVisualFactor += ((1f-currentVisualFactor)*0.8f)
                                            alpha = 1f
                                            minVisualFactor
                                        } else {
                                            currentVisualFactor = 1f
                                            // Past 400 the scale stays at 0.2 and the progress is
                                            // pinned at 1; alpha is counted against DURATION, so
                                            // time 500 (input 0.625) gives (600 - 500) / 200 =
                                            // 0.5.
                                            alpha = (DURATION-time)/keepDuration
                                            0.2f
                                        }
                                        _root.scaleX = linearFactor
                                        _root.scaleY = linearFactor
                                        sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim.alpha = alpha
                                        // The returned value becomes the layout progress, so the
                                        // root arrives at the seat position when the curve reaches
                                        // 1.
                                        return currentVisualFactor
                                    }
                                }))
                        .build()
                // If no animator is held, the holder tears down at once instead of leaving the
                // view in place.
                _viewTransitionAnimator?.also { viewTransitionAnimator ->
                    viewTransitionAnimator.addListener(_viewTransitionAnimatorListener)
                    viewTransitionAnimator.start()
                } ?: detach()
            }
        }
    }
    private val _viewTransitionAnimatorListener: ViewTransitionAnimator.AnimatorListener by lazy {
        object : ViewTransitionAnimator.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: ViewTransitionAnimator) {
                // The identity check keeps a stale animator from an earlier run from detaching a
                // newer one; clearing the field first stops detach() from cancelling this same
                // animator.
                if (_viewTransitionAnimator == animator) {
                    _viewTransitionAnimator = null
                    detach()
                }
            }

            override fun onAnimationCancel(animator: ViewTransitionAnimator) {
                if (_viewTransitionAnimator == animator) {
                    _viewTransitionAnimator = null
                    detach()
                }
            }
        }
    }
    private val _rootLayoutChangeListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on the first call, so later relayouts do not restart
                // the placement and effect.
                _root.removeOnLayoutChangeListener(this)
                val container = _containerRef.get()
                val cardSkillAreaAnchor = _cardSkillAreaAnchorRef.get()
                if (container == null || cardSkillAreaAnchor == null) {
                    detach()
                    return
                }
                // This zero-duration transition only snaps _root onto the card skill area anchor
                // and leaves it there so the effect can play in that spot.
                ViewTransitionAnimator.Builder(container)
                        .appendTransition(ViewTransitionAnimator.TransitionBuilder(_root, cardSkillAreaAnchor)
                                .alphaFadeoutEnabled(false)
                                .removeViewWhileFinished(false)
                                .duration(0L)
                                .scaleEnabled(false)
                                .transitionType(0)
                                .addTransitionListener(object : ViewTransitionAnimator.TransitionListenerAdapter() {
                                    override fun onTransitionFinished() {
                                        // The listener is registered before the effect is
                                        // displayed so that its end or cancel is caught.
                                        sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim.addAnimationListener(_cardSkillAnimationListener)
                                        SharkBiteConfig.Resources.displayLottieResourceWithConfig(card.beAttackSkillAnimationResourceName(), sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim)
                                    }
                                }))
                        .build()
                        .start()
            }
        }
    }

    fun attach() {
        // Resetting first means a repeated attach() never adds _root twice or keeps a previous
        // run's listeners or animator.
        detach()
        // Without a live container nothing starts, and the holder stays detached.
        val container = _containerRef.get() ?: return
        // The listener is added before addView so the first layout pass after insertion is
        // observed.
        _root.addOnLayoutChangeListener(_rootLayoutChangeListener)
        container.addView(_root)
    }

    fun detach() {
        _root.removeOnLayoutChangeListener(_rootLayoutChangeListener)
        // Listeners are dropped before clear(), so the effect listener, which is added again each
        // run, is not left over from an earlier one.
        sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim.removeAllListeners()
        sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim.clear()
        (_root.parent as? ViewGroup)?.removeView(_root)
        // The field is set to null before cancel(), so the cancel callback fails its identity
        // check and does not re-enter detach().
        val viewTransitionAnimator = _viewTransitionAnimator
        _viewTransitionAnimator = null
        viewTransitionAnimator?.cancel()
    }

    companion object {
        /**
         * This is the seat transition's length in ms, and the fade-out formula subtracts time from
         * it.
         */
        private const val DURATION = 600L
    }

    /**
     * The card supplies the name of the be-attacked Lottie resource that is played.
     */
    val card: SharkBiteCard

    /**
     * _root is inflated with attachToRoot false and stays out of the container until attach() is
     * called.
     */
    constructor(card: SharkBiteCard, inflater: LayoutInflater, container: ViewGroup, cardSkillAreaAnchor: View, seatAnchor: View) {

        this.card = card
        this._containerRef = WeakReference(container)
        this._cardSkillAreaAnchorRef = WeakReference(cardSkillAreaAnchor)
        this._seatAnchorRef = WeakReference(seatAnchor)
        this._root = inflater.inflate(R.layout.part_shark_bite_be_attacked_card_skill, container, false)
        this.sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim = _root.findViewById(R.id.sharkBiteBeAttackedCardSkillHolder_fsav_skillAnim)
    }
}
