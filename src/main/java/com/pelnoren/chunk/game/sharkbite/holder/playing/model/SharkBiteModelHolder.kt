/*
 * Holds a model-render root view and animates it onto an anchor view inside a container. A
 * transition can only start once the anchor, the container and the root all have a non-zero size.
 * Until then, a shared global-layout listener keeps the built animator waiting and starts it on a
 * later layout pass. Anchors and containers are held weakly, so views that are gone make attach
 * and translationTo do nothing. The end listener clears the current-transition state only for the
 * animator that is still current.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.model

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.party.R
import com.mc.modelkit.MCModelRenderView
import java.lang.ref.WeakReference

class SharkBiteModelHolder(anchor: View, container: ViewGroup) {
    private val _root: View
    private val sharkBitePlayingHolder_mrv_modelRender: MCModelRenderView
    private val sharkBitePlayingHolder_fsav_bitten: FixedSizeAnimationView

    /**
     * These defaults are used by attach() and by translationTo when it is called with null
     * arguments.
     */
    private val _defaultAnchorRef: WeakReference<View> = WeakReference(anchor)
    private val _defaultContainerRef: WeakReference<ViewGroup> = WeakReference(container)

    /**
     * This is the target of the running or waiting transition. isViewTransitionPrepared reads it,
     * and it is cleared when the current animator ends.
     */
    private var _curAnchor: WeakReference<View>? = null
    private var _curContainer: WeakReference<ViewGroup>? = null
    private var _curTransitionAnimator: ViewTransitionAnimator? = null
    /**
     * This animator is built but held back until a layout pass finds all three views sized.
     */
    private var _waitingTransitionAnimator: ViewTransitionAnimator? = null

    private val _transitionAnimatorListener: ViewTransitionAnimator.AnimatorListener by lazy {
        object : ViewTransitionAnimator.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: ViewTransitionAnimator) {
                animator.removeAllListeners()
                // A replaced animator that ends later does not match and so leaves the newer
                // transition's state untouched.
                if (animator == _curTransitionAnimator) {
                    _curTransitionAnimator = null
                    removeGlobalLayoutListener(_curAnchor?.get())
                    removeGlobalLayoutListener(_curContainer?.get())
                    _curAnchor = null
                    _curContainer = null
                }
            }
        }
    }

    // Starts the waiting transition once anchor, container and root have been laid out
    private val _globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
        ViewTreeObserver.OnGlobalLayoutListener {
            if (isViewTransitionPrepared()) {
                val waitingAnimator = _waitingTransitionAnimator
                _waitingTransitionAnimator = null
                if (waitingAnimator != null) {
                    // Any transition still running is ended before the waiting one takes over.
                    _curTransitionAnimator?.end()
                    _curTransitionAnimator = null
                    _curTransitionAnimator = waitingAnimator
                    _curTransitionAnimator?.start()
                }
            }
        }
    }

    init {
        _root = container.findViewById(R.id.sharkBitePlayingHolder_fl_modelRoot)
        sharkBitePlayingHolder_mrv_modelRender = container.findViewById(R.id.sharkBitePlayingHolder_mrv_modelRender)
        sharkBitePlayingHolder_fsav_bitten = container.findViewById(R.id.sharkBitePlayingHolder_fsav_bitten)
        sharkBitePlayingHolder_mrv_modelRender.setAutoReleaseWhileDetached(false)
        sharkBitePlayingHolder_mrv_modelRender.console.model().updateMaximumRotateDegreeRange(50f, 5f)
    }

    fun renderView(): MCModelRenderView {
        return sharkBitePlayingHolder_mrv_modelRender
    }

    fun lottieView(): FixedSizeAnimationView {
        return sharkBitePlayingHolder_fsav_bitten
    }

    fun attach() {
        // Nothing happens if the default container has already been collected.
        val container = _defaultContainerRef.get() ?: return
        val currentParent = _root.parent
        // If the root is already in the container, nothing happens. Otherwise it is removed from
        // its old parent first, because Android refuses to add a view that already has a parent.
        if (currentParent != container) {
            if (currentParent != null && currentParent is ViewGroup) {
                currentParent.removeView(_root)
            }
            // The root's own layout pass can then start a waiting transition once the root gets a
            // size.
            addGlobalLayoutListener(_root)
            container.addView(_root)
        }
    }

    fun detach() {
        val currenParent = _root.parent
        if (currenParent != null && currenParent is ViewGroup) {
            currenParent.removeView(_root)
            // The listener is removed only when the root actually had a parent.
            removeGlobalLayoutListener(_root)
        }
    }

    fun translationTo(anchor: View?, container: ViewGroup?) {
        val transitionAnchor = anchor ?: _defaultAnchorRef.get()
        val transitionContainer = container ?: _defaultContainerRef.get()
        // If either view is unavailable after the fallback, the method returns with the previous
        // transition left as it was.
        transitionAnchor ?: return
        transitionContainer ?: return
        // Any previous transition is ended or discarded, and its listeners are unhooked from the
        // old anchor and container.
        _curTransitionAnimator?.end()
        _curTransitionAnimator = null
        _waitingTransitionAnimator = null
        removeGlobalLayoutListener(_curAnchor?.get())
        removeGlobalLayoutListener(_curContainer?.get())
        val curTransitionAnimator = ViewTransitionAnimator.Builder(transitionContainer)
            .appendTransition(
                ViewTransitionAnimator.TransitionBuilder(_root, transitionAnchor)
                    .transitionType(0)
                    .removeViewWhileFinished(false)
                    .duration(250L)
            ).build()
        curTransitionAnimator.addListener(_transitionAnimatorListener)
        // These must be set before the readiness check, because isViewTransitionPrepared reads
        // them.
        _curAnchor = WeakReference(transitionAnchor)
        _curContainer = WeakReference(transitionContainer)
        // For example, with the container at 1080x600 and the root sized, an anchor of width 0
        // puts the animator in the waiting slot. A later layout with the anchor at 120x120 then
        // starts it.
        if (isViewTransitionPrepared()) {
            _curTransitionAnimator = curTransitionAnimator
            _curTransitionAnimator?.start()
        } else {
            addGlobalLayoutListener(transitionAnchor)
            addGlobalLayoutListener(transitionContainer)
            _waitingTransitionAnimator = curTransitionAnimator
        }
    }

    /**
     * The same lazily created listener is shared by the root, anchor and container, so any of
     * their layout passes can trigger the start.
     */
    private fun addGlobalLayoutListener(view: View?) {
        view?.viewTreeObserver?.addOnGlobalLayoutListener(_globalLayoutListener)
    }

    private fun removeGlobalLayoutListener(view: View?) {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(_globalLayoutListener)
    }

    private fun isViewTransitionPrepared(): Boolean {
        val anchor = _curAnchor?.get()
        val container = _curContainer?.get()
        // The check is false if either reference has been collected or if any of the three views
        // has a zero width or height.
        return container != null && container.width > 0 && container.height > 0
                && anchor != null && anchor.width > 0 && anchor.height > 0
                && _root.width > 0 && _root.height > 0
    }
}
