/*
 * Shows a looping "being snatched" animation over a container, placed against an anchor view.
 * `attach()` resets any earlier state, starts the looping resource, registers a one-shot layout
 * listener and adds the root to the container. After the first layout pass, that listener runs a
 * zero-duration, non-scaling transition of the root toward the anchor, or calls `detach()` if the
 * weakly held container or anchor has already been collected. `detach()` undoes every step and is
 * also run at the start of each `attach()`.
 */
package com.pelnoren.chunk.game.sharkbite.holder.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 *  <p>功能描述：被抢夺状态ViewHolder</p>
 */
class SharkBiteBeSnatchingHolder(inflater: LayoutInflater, container: ViewGroup, anchor: View) {
    /**
     * Container and anchor are held weakly so this holder does not keep them alive, and every use
     * must null-check the result of `get()`.
     */
    internal val _containerRef = WeakReference<ViewGroup>(container)
    internal val _anchorRef = WeakReference<View>(anchor)

    /**
     * Inflated with attachToRoot false, so the root only joins the container when `attach()` calls
     * `addView`.
     */
    internal val _root: View = inflater.inflate(R.layout.part_shark_bite_be_snatching, container, false)

    private val sharkBiteBeSnatchingHolder_fsav_skillAnim: FixedSizeAnimationView =
            _root.findViewById(R.id.sharkBiteBeSnatchingHolder_fsav_skillAnim) as FixedSizeAnimationView

    /**
     * A single lazily built instance, so `detach()` removes exactly the object that `attach()`
     * added.
     */
    private val _rootLayoutChangeListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removes itself first, so positioning runs once per `attach()` and not on every
                // later layout.
                _root.removeOnLayoutChangeListener(this)
                val container = _containerRef.get()
                val anchor = _anchorRef.get()
                if (null != container && null != anchor) {
                    ViewTransitionAnimator.Builder(container)
                            .appendTransition(ViewTransitionAnimator.TransitionBuilder(_root, anchor)
                                    .alphaFadeoutEnabled(false)
                                    .removeViewWhileFinished(false)
                                    .duration(0)
                                    .scaleEnabled(false)
                                    .transitionType(0))

                            .build()
                            .start()
                } else {
                    // If either reference was cleared, the view is torn down instead of being
                    // positioned.
                    detach()
                }
            }
        }
    }

    fun attach() {
        // Running `detach()` first removes any earlier listener and parent, so a repeated
        // `attach()` does not hit `addView` on a view that already has a parent.
        detach()
        val container = _containerRef.get() ?: return
        sharkBiteBeSnatchingHolder_fsav_skillAnim.setLoop(true)
        SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_draw_small", sharkBiteBeSnatchingHolder_fsav_skillAnim)
        // Registered before `addView`, so the layout pass triggered by adding the view is caught.
        _root.addOnLayoutChangeListener(_rootLayoutChangeListener)
        container.addView(_root)
    }

    fun detach() {
        // Each step also works when already detached: the parent cast yields null when the root
        // has no parent.
        _root.removeOnLayoutChangeListener(_rootLayoutChangeListener)
        sharkBiteBeSnatchingHolder_fsav_skillAnim.clear()
        (_root.parent as? ViewGroup)?.removeView(_root)
    }
}
