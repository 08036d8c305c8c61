/*
 * Shows a card's skill overlay with a lottie animation and a briefly flashing card name, added to
 * a container and tied to an anchor view. attach() resets any earlier run, sets the name text and
 * starts an alpha animation set on it. It also starts the skill animation, registers a one-shot
 * layout listener and adds the root to the container. On the first layout, the root is tied to the
 * anchor by an instant transition. The overlay's lifetime follows the name animation, not the
 * lottie: when that set ends or is cancelled, the view detaches itself. Container and anchor are
 * weak references, and losing either one also detaches.
 */
package com.pelnoren.chunk.game.sharkbite.holder.sub

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class SharkBiteNotDirectionalTypeCardSkillHolder(val card: SharkBiteCard, inflater: LayoutInflater, container: ViewGroup, anchor: View) {

    private val _containerRef = WeakReference(container)
    private val _anchorRef = WeakReference(anchor)

    /**
     * This holds the name AnimatorSet that is currently in charge of detaching. It is null when
     * none is active, and it is cleared by attach() and by the listener.
     */
    var _nameAnimator: Animator? = null

    private val _root: View

    private val sharkBiteNotDirectionalTypeCardSkillHolder_tv_cardName: TextView
    private val sharkBiteNotDirectionalTypeCardSkillHolder_fsav_skillAnim: FixedSizeAnimationView

    init {

        _root = inflater.inflate(R.layout.part_shark_bite_not_directional_type_card_skill, container, false)
        sharkBiteNotDirectionalTypeCardSkillHolder_tv_cardName = _root.findViewById(R.id.sharkBiteNotDirectionalTypeCardSkillHolder_tv_cardName)
        sharkBiteNotDirectionalTypeCardSkillHolder_fsav_skillAnim = _root.findViewById(R.id.sharkBiteNotDirectionalTypeCardSkillHolder_fsav_skillAnim)
    }

    private val _nameAnimatorListener: Animator.AnimatorListener by lazy {
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // This identity check ties detach to the current run only. attach() nulls the
                // field before cancelling an old set, so callbacks from that older set fall
                // through without detaching the new overlay.
                if (_nameAnimator == animation) {
                    _nameAnimator = null
                    detach()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                if (_nameAnimator == animation) {
                    _nameAnimator = null
                    detach()
                }
            }
        }
    }


    private val _rootLayoutChangeListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself, so only the first layout after attach() triggers
                // the transition.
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
                        detach()
                    }
                } ?: run {
                    // The container is gone, so the overlay is removed rather than left
                    // half-attached.
                    detach()
                }
            }
        }
    }

    fun attach() {
        // Detaching first removes the root from any parent before it is added again below. The old
        // name animator is not stopped here.
        detach()
        val container = _containerRef.get() ?: return

        sharkBiteNotDirectionalTypeCardSkillHolder_tv_cardName.setText(card.nameRes())
        // A still-running previous set loses its listeners before it is cancelled, so its cancel
        // callback cannot detach the overlay being prepared. A set that already finished is simply
        // dropped.
        _nameAnimator?.let { nameAnimator ->
            _nameAnimator = null
            if (nameAnimator.isRunning) {
                nameAnimator.removeAllListeners()
                nameAnimator.cancel()
            }
        }
        // Both alpha animations play together. The first fades the name in from 0 to 200 ms, and
        // the second waits 1000 ms and then fades it out until 1200 ms. The set therefore ends at
        // about 1200 ms, and its listener then detaches the whole overlay.
        _nameAnimator = AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(sharkBiteNotDirectionalTypeCardSkillHolder_tv_cardName, "alpha", 0F, 1F).apply {
                        duration = 200
                        interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    },
                    ObjectAnimator.ofFloat(sharkBiteNotDirectionalTypeCardSkillHolder_tv_cardName, "alpha", 1F, 0F).apply {
                        startDelay = 1000
                        duration = 200
                        interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    }
            )
            addListener(_nameAnimatorListener)
        }
        _nameAnimator!!.start()
        // The lottie skill animation runs alongside the name fade, but its end is not observed
        // here.
        SharkBiteConfig.Resources.displayLottieResourceWithConfig(card.skillAnimationResourceName(), sharkBiteNotDirectionalTypeCardSkillHolder_fsav_skillAnim)

        _root.addOnLayoutChangeListener(_rootLayoutChangeListener)
        container.addView(_root)
    }

    /**
     * _nameAnimator and its listener are left untouched. If a set is still running when this is
     * called, its later end calls detach() again and finds no parent to remove from.
     */
    fun detach() {
        _root.removeOnLayoutChangeListener(_rootLayoutChangeListener)
        sharkBiteNotDirectionalTypeCardSkillHolder_fsav_skillAnim.clear()
        (_root.parent as? ViewGroup)?.removeView(_root)
    }

}
