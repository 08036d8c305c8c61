/*
 * Shows a settlement panel inside a weakly held container and fades it in each time it is placed
 * there. attach builds the view on first use through onCreateView and onViewCreated, then reuses
 * it on later calls. detach pulls the view out and stops any running fade. Subclasses supply the
 * view and can react to the onAttached and onDetached hooks. One animator field is shared by
 * fadeIn and cancelFadeIn, so only one fade runs at a time.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

import java.lang.ref.WeakReference

abstract class AbsSingerDuelPlayingProcessCardSettlementHolder(container: ViewGroup?) {
    /**
     * If the container has been garbage-collected, attach does nothing at all.
     */
    private val _containerRef: WeakReference<ViewGroup> = WeakReference(container)
    private var _fadeInAnimator: Animator? = null
    private var _rootView: View? = null

    fun attach() {
        val container: ViewGroup? = _containerRef.get()
        if (container != null) {
            // The view is built only while _rootView is null. If onCreateView returns null, the
            // field stays null and creation is tried again on the next attach.
            val rootView: View? = _rootView ?: container.context.let {
                val inflater = LayoutInflater.from(container.context)
                val root = onCreateView(inflater = inflater, container = container)
                _rootView = root
                if (root != null) {
                    onViewCreated(rootView = root)
                }
                root
            }
            if (rootView != null) {
                val targetParent: ViewParent? = rootView.parent
                // If the view is already in this container, attach does nothing more: onAttached
                // is not called again and the fade does not restart.
                if (targetParent != container) {
                    if (targetParent is ViewGroup) {
                        targetParent.removeView(rootView)
                    }
                    container.addView(rootView)
                    onAttached()
                    fadeIn(rootView)
                }
            }
        }
    }

    fun detach() {
        val rootView: View? = _rootView
        if (rootView != null) {
            val targetParent: ViewParent? = rootView.parent
            if (targetParent != null) {
                if (targetParent is ViewGroup) {
                    targetParent.removeView(rootView)
                    // onDetached and the fade cancel run only when the view had a ViewGroup
                    // parent, so calling detach twice runs the hooks once.
                    onDetached()
                    cancelFadeIn()
                }
            }
        }
    }

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View?

    open fun onViewCreated(rootView: View) = Unit

    open fun onAttached() = Unit

    open fun onDetached() = Unit

    private fun fadeIn(rootView: View) {
        cancelFadeIn()
        val animator = SingerDuelConfig.Animation.Others.buildCenterAreaFadeInAnimation(root = rootView)
        animator.addListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The identity check means an older animator's end cannot clear a newer one
                    // that is stored in the field.
                    if (_fadeInAnimator == animation) {
                        _fadeInAnimator = null
                    }
                }
            },
        )
        animator.start()
        // The animator is stored so that detach or the next fadeIn can cancel it.
        _fadeInAnimator = animator
    }

    private fun cancelFadeIn() {
        _fadeInAnimator?.let { animator ->
            animator.removeAllListeners()
            animator.cancel()
        }
        _fadeInAnimator = null
    }
}
