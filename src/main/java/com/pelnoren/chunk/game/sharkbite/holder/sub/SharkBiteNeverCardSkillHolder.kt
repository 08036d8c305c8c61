/*
 * Shows a card's hit animation as an overlay view that is inflated once and added to or removed
 * from a container on demand. attach() starts the animation resource on the animation view,
 * registers listeners and adds the root to the container. The first layout pass after that runs an
 * instant transition that ties the root to the anchor view. The overlay removes itself through
 * detach() when the animation ends or is cancelled, or when the container or anchor has been
 * garbage-collected. The container and anchor are held weakly.
 */
package com.pelnoren.chunk.game.sharkbite.holder.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class SharkBiteNeverCardSkillHolder(val card: SharkBiteCard, inflater: LayoutInflater, container: ViewGroup, anchor: View) {

    private val _containerRef = WeakReference(container)
    private val _anchorRef = WeakReference(anchor)

    private val _root: View

    private val sharkBiteNeverCardSpecialSkillHolder_fsav_skillAnim: FixedSizeAnimationView

    init {

        // The root is inflated against the container for its layout params but not attached,
        // because attach() adds it and detach() removes it.
        _root = inflater.inflate(R.layout.part_shark_bite_never_card_special_skill, container, false)
        sharkBiteNeverCardSpecialSkillHolder_fsav_skillAnim = _root.findViewById(R.id.sharkBiteNeverCardSpecialSkillHolder_fsav_skillAnim)
    }



    /**
     * Both listeners are lazy single instances, so the same object that attach() registers can
     * later be unregistered by reference.
     */
    private val _skillAnimListener: EffectAnimationListener by lazy {
        object : EffectAnimationListenerAdapter() {
            override fun onAnimationEnd() {
                detach()
            }

            override fun onAnimationCancel() {
                detach()
            }
        }
    }


    private val _rootLayoutChangeListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener unregisters itself first, so only the first layout after attach()
                // runs the transition. Later relayouts do not restart it.
                _root.removeOnLayoutChangeListener(this)
                _containerRef.get()?.let { container ->
                    _anchorRef.get()?.let { anchor ->
                        ViewTransitionAnimator.Builder(container)
                                .appendTransition(
                                        ViewTransitionAnimator.TransitionBuilder(_root, anchor)
                                                .alphaFadeoutEnabled(false)
                                                .removeViewWhileFinished(false)
                                                .duration(0)
                                                .scaleEnabled(false)
                                                .transitionType(0)
                                )
                                .build()
                                .start()
                    } ?: run {
                        // The anchor is gone, so the overlay cannot be placed and is removed
                        // instead.
                        detach()
                    }
                } ?: run {
                    detach()
                }
            }
        }
    }

    fun attach() {
        // Detaching first resets any earlier run and takes the root out of its parent. Without
        // this, a second attach() would add a view that already has a parent, and addView throws
        // in that case.
        detach()
        // If the container has been collected, the overlay is left detached and nothing is shown.
        val container = _containerRef.get() ?: return

        // detach() removes every listener from the animation view, so the end and cancel listener
        // has to be added again on each attach.
        sharkBiteNeverCardSpecialSkillHolder_fsav_skillAnim.addAnimationListener(_skillAnimListener)
        SharkBiteConfig.Resources.displayLottieResourceWithConfig(card.beAttackSkillAnimationResourceName(), sharkBiteNeverCardSpecialSkillHolder_fsav_skillAnim)

        _root.addOnLayoutChangeListener(_rootLayoutChangeListener)
        container.addView(_root)
    }

    fun detach() {
        _root.removeOnLayoutChangeListener(_rootLayoutChangeListener)
        // This also drops the end and cancel listener, so clearing the animation afterwards cannot
        // call back into detach().
        sharkBiteNeverCardSpecialSkillHolder_fsav_skillAnim.removeAllListeners()
        sharkBiteNeverCardSpecialSkillHolder_fsav_skillAnim.clear()
        (_root.parent as? ViewGroup)?.removeView(_root)
    }

}
