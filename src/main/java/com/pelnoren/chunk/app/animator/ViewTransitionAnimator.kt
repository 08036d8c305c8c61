/*
 * Moves one or more views from where they sit in the window to a target rectangle, with optional
 * scaling and fade-out; the moving view is either the real view or a copy hosted in a shared
 * container. Builder collects TransitionBuilder settings, and start() turns each usable one into a
 * TransitionProcessor that records its start and end translation, scale and alpha. A single
 * ValueAnimator lasting as long as the longest transition drives every processor. Each processor
 * works out its own fraction from wall-clock time, so shorter transitions finish earlier.
 * _runningAnimator, _transitionProcessors and the start and pause timestamps are shared so that
 * pause(), resume(), end() and cancel() act on the current run.
 */
package com.pelnoren.chunk.app.animator

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * Instances come only from Builder.build(). Every position used here is in window coordinates from
 * getLocationInWindow.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class ViewTransitionAnimator private constructor(builder: Builder) {

    /**
     * Held weakly. If the container has been collected by the time start() runs, listeners receive
     * start and end at once and nothing moves.
     */
    private val _containerRef: WeakReference<ViewGroup> = builder.containerRef
    /**
     * Copied when build() runs, so transitions appended to the Builder later are not included.
     * Settings changed later on the same TransitionBuilder objects are still read at start().
     */
    private val _transitionBuilders: Array<TransitionBuilder> = builder.transitionBuilders.toTypedArray()
    /**
     * Shared scratch array for every getLocationInWindow call. Each call overwrites it, so values
     * are copied into locals before the next call.
     */
    private val location: IntArray by lazy { IntArray(2) }
    private val defaultInterpolator: AccelerateDecelerateInterpolator by lazy { AccelerateDecelerateInterpolator() }
    /**
     * Zero is the "unset" marker for both timestamps. A nonzero _pauseTimeMillis means the
     * animator is paused.
     */
    private val _noneTime = 0L
    private var _startTimeMillis = _noneTime
    private var _pauseTimeMillis = _startTimeMillis
    /**
     * Non-null from the first start() until the animator ends or is cancelled. While it is set,
     * start() restarts this animator instead of building a new one.
     */
    private var _runningAnimator: ValueAnimator? = null
    /**
     * Kept so resume() can shift every processor's start time by the length of the pause.
     */
    private var _transitionProcessors: Array<TransitionProcessor>? = null
    private var _listeners: ArrayList<AnimatorListener>? = null

    fun start() = start(0)

    /**
     * The first call measures all views and builds the processors. Calling it again while a run is
     * active replays the same animator with the start and end values already captured.
     */
    fun start(delay: Long) {
        if (_runningAnimator != null) {
            // The processors are restarted from onAnimationStart, because the listener still
            // recognises this animator as the current one.
            _startTimeMillis = System.currentTimeMillis()
            _pauseTimeMillis = _noneTime
            _runningAnimator!!.apply {
                startDelay = delay
                start()
            }
        } else {
            val container = _containerRef.get()
            if (container == null) {
                // Listeners are copied to an array so a callback can remove itself without
                // disturbing the loop.
                _listeners?.toTypedArray()?.forEach {
                    it.onAnimationStart(this)
                    it.onAnimationEnd(this)
                }
            } else {
                // The container's window origin is the assumed position of views that are detached
                // or newly added to the container.
                container.getLocationInWindow(location)
                val containerWindowLeft = location[0]
                val containerWindowTop = location[1]
                val validProcessors = ArrayList<TransitionProcessor>()
                // Becomes the ValueAnimator's duration, so the shared animator outlasts every
                // transition.
                var longestDuration = 0L
                // These three variables cache the end rectangle between consecutive builders. It
                // is recomputed only when the anchor view or the anchor rectangle differs from the
                // previous builder's; RectF compares by value.
                var tempAnchorView: View? = null
                var tempAnchorRectF: RectF? = null
                var tempEndRectF: RectF? = null
                _transitionBuilders.forEach TransitionBuilders@{
                    // A collected start view skips the builder entirely: no processor, no hiding
                    // and no removal.
                    val originalView = it.viewRef.get() ?: return@TransitionBuilders
                    val anchorView = it.transitionEndAnchorRef?.get()
                    val anchorRectF = it.transitionEndRectF
                    if (tempAnchorView == null || anchorView != tempAnchorView) {
                        if (tempAnchorRectF == null || tempAnchorRectF != anchorRectF) {
                            tempEndRectF = generateTransitionEndRectF(anchorView, anchorRectF)
                            tempAnchorRectF = anchorRectF
                            tempAnchorView = anchorView
                        }
                    }
                    // With no rectangle and no live anchor view there is no target, so the builder
                    // is skipped and its view is left untouched.
                    val endRectF = tempEndRectF ?: return@TransitionBuilders
                    val endWidth = endRectF.width()
                    val endHeight = endRectF.height()
                    val endCenterX = endRectF.left + endWidth / 2F
                    val endCenterY = endRectF.top + endHeight / 2F
                    originalView.getLocationInWindow(location)
                    val originalWindowCenterX: Float
                    val originalWindowCenterY: Float
                    // The window location already includes the view's translation. Adding half the
                    // scaled size and subtracting the translation gives the untranslated center.
                    // For example, a view laid out at x=100 with width 200, scale 1 and
                    // translationX 30 reports 130, so 130 + 100 - 30 = 200.
                    if (originalView.isAttachedToWindow) {
                        originalWindowCenterX = location[0] + originalView.width * originalView.scaleX / 2F - originalView.translationX
                        originalWindowCenterY = location[1] + originalView.height * originalView.scaleY / 2F - originalView.translationY
                    } else {
                        originalWindowCenterX = containerWindowLeft + originalView.width / 2F
                        originalWindowCenterY = containerWindowTop + originalView.height / 2F
                    }
                    val originalViewWidth = originalView.width
                    val originalViewHeight = originalView.height
                    // Stays null for a zero-sized view, and that view then gets no processor.
                    var transitionView: View? = null
                    // TYPE_ORIGINAL moves the real view itself, which may be moved into the
                    // container further down.
                    if (it.transitionType == TransitionType.TYPE_ORIGINAL) {
                        if (originalViewWidth > 0 && originalViewHeight > 0) {
                            transitionView = originalView
                        }
                    } else {
                        if (originalViewWidth > 0 && originalViewHeight > 0) {
                            // A delegator may supply its own copy. Returning null falls back to an
                            // ImageView holding a bitmap drawn from the original at its unscaled
                            // size.
                            var customCloneView: View? = it.viewCloneDelegator?.onCloneOriginalView(originalView)
                            // Only the bitmap copy is known to need laying out, and it is measured
                            // to exactly the original's size.
                            val needLayout = customCloneView == null
                            if (customCloneView == null) customCloneView = ImageView(originalView.context).apply {
                                val bitmap = Bitmap.createBitmap(originalViewWidth, originalViewHeight, Bitmap.Config.ARGB_8888)
                                val canvas = Canvas(bitmap)
                                originalView.draw(canvas)
                                setImageBitmap(bitmap)
                            }
                            // The outline clip is applied to both a custom copy and the bitmap
                            // copy.
                            if (it.cloneViewOutlineProvider != null) {
                                customCloneView.clipToOutline = true
                                customCloneView.outlineProvider = it.cloneViewOutlineProvider
                            }
                            if (needLayout) {
                                customCloneView.measure(View.MeasureSpec.makeMeasureSpec(originalView.width, View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(originalView.height, View.MeasureSpec.EXACTLY))
                                customCloneView.layout(0, 0, customCloneView.measuredWidth, customCloneView.measuredHeight)
                            } else if (customCloneView.width > 0 && customCloneView.height > 0) {
                                val scaledCloneViewWidth = customCloneView.width * customCloneView.scaleX
                                val scaledCloneViewHeight = customCloneView.height * customCloneView.scaleY
                                customCloneView.scaleX = if (scaledCloneViewWidth == 0F) 0F else originalView.width * originalView.scaleX / scaledCloneViewWidth
                                customCloneView.scaleY = if (scaledCloneViewHeight == 0F) 0F else originalView.height * originalView.scaleY / scaledCloneViewHeight
                            } else {
                                val layoutParams = customCloneView.layoutParams
                                if (layoutParams != null && layoutParams.width != 0 && layoutParams.height != 0) {
                                    val widthMode: Int
                                    val widthSize: Int
                                    val heightMode: Int
                                    val heightSize: Int
                                    when (layoutParams.width) {
                                        ViewGroup.LayoutParams.WRAP_CONTENT -> {
                                            widthMode = View.MeasureSpec.UNSPECIFIED
                                            widthSize = 0
                                        }
                                        ViewGroup.LayoutParams.MATCH_PARENT -> {
                                            widthMode = View.MeasureSpec.EXACTLY
                                            widthSize = container.width
                                        }
                                        else -> {
                                            widthMode = View.MeasureSpec.EXACTLY
                                            widthSize = layoutParams.width
                                        }
                                    }
                                    when (layoutParams.height) {
                                        ViewGroup.LayoutParams.WRAP_CONTENT -> {
                                            heightMode = View.MeasureSpec.UNSPECIFIED
                                            heightSize = 0
                                        }
                                        ViewGroup.LayoutParams.MATCH_PARENT -> {
                                            heightMode = View.MeasureSpec.EXACTLY
                                            heightSize = container.height
                                        }
                                        else -> {
                                            heightMode = View.MeasureSpec.EXACTLY
                                            heightSize = layoutParams.height
                                        }
                                    }
                                    customCloneView.measure(View.MeasureSpec.makeMeasureSpec(widthSize, widthMode), View.MeasureSpec.makeMeasureSpec(heightSize, heightMode))
                                    customCloneView.layout(0, 0, customCloneView.measuredWidth, customCloneView.measuredHeight)
                                } else {
                                    customCloneView.measure(View.MeasureSpec.makeMeasureSpec(originalView.width, View.MeasureSpec.EXACTLY),
                                            View.MeasureSpec.makeMeasureSpec(originalView.height, View.MeasureSpec.EXACTLY))
                                    customCloneView.layout(0, 0, customCloneView.measuredWidth, customCloneView.measuredHeight)
                                }
                                // After layout, the copy is rescaled the same way as in the branch
                                // above.
                                val scaledCloneViewWidth = customCloneView.width * customCloneView.scaleX
                                val scaledCloneViewHeight = customCloneView.height * customCloneView.scaleY
                                customCloneView.scaleX = if (scaledCloneViewWidth == 0F) 0F else originalView.width * originalView.scaleX / scaledCloneViewWidth
                                customCloneView.scaleY = if (scaledCloneViewHeight == 0F) 0F else originalView.height * originalView.scaleY / scaledCloneViewHeight
                            }
                            transitionView = customCloneView
                        }
                        // This check sits outside the size check, so the original is hidden even
                        // when it was too small to copy. Nothing in this class makes it visible
                        // again; a TransitionListener can.
                        if (it.transitionType == TransitionType.TYPE_CLONE_AND_INVISIBLE_ORIGINAL) {
                            originalView.visibility = View.INVISIBLE
                        }
                    }

                    // Pivots are set to the center so that scaling happens around the same point
                    // the translation math uses.
                    transitionView?.let { cloneView ->
                        cloneView.pivotX = cloneView.width / 2F
                        cloneView.pivotY = cloneView.height / 2F
                        val transitionViewWindowCenterX: Float
                        val transitionViewWindowCenterY: Float
                        // A copy's center is measured where it sits before it is moved into the
                        // container. A detached copy is assumed to be at the container's top-left.
                        if (cloneView != originalView) {
                            if (cloneView.isAttachedToWindow) {
                                cloneView.getLocationInWindow(location)
                                transitionViewWindowCenterX = location[0] + cloneView.width * cloneView.scaleX / 2F - cloneView.translationX
                                transitionViewWindowCenterY = location[1] + cloneView.height * cloneView.scaleY / 2F - cloneView.translationY
                            } else {
                                transitionViewWindowCenterX = containerWindowLeft + cloneView.width / 2F
                                transitionViewWindowCenterY = containerWindowTop + cloneView.height / 2F
                            }
                            // The view is added with its current width and height as layout size,
                            // and it is first taken out of any other parent because a view can
                            // have only one parent.
                            if (cloneView.parent != container) {
                                (cloneView.parent as? ViewGroup)?.removeView(cloneView)
                                container.addView(cloneView, cloneView.width, cloneView.height)
                            }
                        } else {
                            // An original view moved into the container is assumed to start at the
                            // container's top-left. One already inside the container keeps its own
                            // center, so its start offset is just its current translation.
                            if (cloneView.parent != container) {
                                (cloneView.parent as? ViewGroup)?.removeView(cloneView)
                                container.addView(cloneView, cloneView.width, cloneView.height)
                                transitionViewWindowCenterX = containerWindowLeft + cloneView.width / 2F
                                transitionViewWindowCenterY = containerWindowTop + cloneView.height / 2F
                            } else {
                                transitionViewWindowCenterX = originalWindowCenterX
                                transitionViewWindowCenterY = originalWindowCenterY
                            }
                        }
                        val startScaleX = cloneView.scaleX
                        val startScaleY = cloneView.scaleY
                        // The end scale fits the unscaled view inside the end rectangle, keeping
                        // its aspect ratio. For example, a 200x100 view with a 100x100 target
                        // gives 0.5 and 1.0, and the smaller value, 0.5, is used for both axes. A
                        // zero-sized target gives scale 0.
                        val tempScaleX = if (endWidth == 0F) 0F else endWidth / cloneView.width
                        val tempScaleY = if (endHeight == 0F) 0F else endHeight / cloneView.height
                        val endScaleX = tempScaleX.coerceAtMost(tempScaleY)
                        val startAlpha = cloneView.alpha
                        // The start translation places the transition view's center over the
                        // original's on-screen center. For example, an original centered at 300
                        // with translationX 20 and a copy centered at 50 gives 20 + 250 = 270, so
                        // the copy is drawn at 320, exactly where the original appears.
                        val startCenterX = originalView.translationX + (originalWindowCenterX - transitionViewWindowCenterX)
                        val startCenterY = originalView.translationY + (originalWindowCenterY - transitionViewWindowCenterY)
                        // The end translation moves the transition view's untranslated center onto
                        // the center of the end rectangle.
                        val endTranslationX = endCenterX - transitionViewWindowCenterX
                        val endTranslationY = endCenterY - transitionViewWindowCenterY
                        if (it.duration > longestDuration) {
                            longestDuration = it.duration
                        }

                        val layoutInterpolator = it.layoutInterpolator ?: defaultInterpolator
                        val alphaInterpolator = it.alphaInterpolator ?: defaultInterpolator
                        // Applying the fraction-0 pose now places the view at its start position
                        // before the animator runs, including during any start delay.
                        val layoutInterpolatedFraction = layoutInterpolator.getInterpolation(0F)

                        if (it.scaleEnabled) {
                            cloneView.scaleX = evaluateFloat(layoutInterpolatedFraction, startScaleX, endScaleX)
                            cloneView.scaleY = evaluateFloat(layoutInterpolatedFraction, startScaleY, endScaleX)
                        }

                        cloneView.translationX = evaluateFloat(layoutInterpolatedFraction, startCenterX, endTranslationX)
                        cloneView.translationY = evaluateFloat(layoutInterpolatedFraction, startCenterY, endTranslationY)
                        if (it.alphaFadeoutEnabled) {
                            val alphaInterpolatedFraction = alphaInterpolator.getInterpolation(0F)
                            cloneView.alpha = evaluateFloat(alphaInterpolatedFraction, startAlpha, 0F)
                        }

                        // Each processor captures this builder's values and duration. Its
                        // callbacks run only when the shared animator, or the immediate path
                        // below, drives them.
                        validProcessors.add(object : TransitionProcessor(it.duration) {

                            override fun onStarted() {
                                it.transitionListeners.forEach { transitionListener ->
                                    transitionListener.onTransitionStarted()
                                }
                            }

                            // The fraction arrives already clamped to 0..1. Listeners receive it
                            // raw together with both interpolated fractions.
                            override fun onFractionUpdated(fraction: Float) {
                                val currentLayoutFraction = layoutInterpolator.getInterpolation(fraction)

                                if (it.scaleEnabled) {
                                    cloneView.scaleX = evaluateFloat(currentLayoutFraction, startScaleX, endScaleX)
                                    cloneView.scaleY = evaluateFloat(currentLayoutFraction, startScaleY, endScaleX)
                                }

                                cloneView.translationX = evaluateFloat(currentLayoutFraction, startCenterX, endTranslationX)
                                cloneView.translationY = evaluateFloat(currentLayoutFraction, startCenterY, endTranslationY)
                                // The alpha fraction is computed even when fading is off, so
                                // listeners always receive a value.
                                val alphaInterpolatedFraction = alphaInterpolator.getInterpolation(fraction)
                                if (it.alphaFadeoutEnabled) {
                                    cloneView.alpha = evaluateFloat(alphaInterpolatedFraction, startAlpha, 0F)
                                }

                                it.transitionListeners.forEach { transitionListener ->
                                    transitionListener.onTransitionFraction(fraction, currentLayoutFraction, alphaInterpolatedFraction)
                                }
                            }

                            override fun onFinished(isCancel: Boolean) {
                                // A cancelled transition always takes its view out of its parent,
                                // even for TYPE_ORIGINAL or when removeViewWhileFinished is false.
                                if (isCancel) {
                                    (cloneView.parent as? ViewGroup)?.removeView(cloneView)
                                    it.transitionListeners.forEach { transitionListener ->
                                        transitionListener.onTransitionCanceled()
                                    }
                                } else {
                                    if (it.removeViewWhileFinished) (cloneView.parent as? ViewGroup)?.removeView(cloneView)
                                    it.transitionListeners.forEach { transitionListener ->
                                        transitionListener.onTransitionFinished()
                                    }
                                }
                            }
                        })
                    } ?: run {
                        // A zero-sized view has no processor, so a TYPE_ORIGINAL view set to be
                        // removed on finish is removed right away.
                        if (it.removeViewWhileFinished && it.transitionType == TransitionType.TYPE_ORIGINAL) {
                            (originalView.parent as? ViewGroup)?.removeView(originalView)
                        }
                    }
                }
                // The animator is built only when at least one processor exists and the longest
                // duration is positive. Otherwise every transition jumps to its end in the else
                // branch.
                if (longestDuration > 0 && validProcessors.isNotEmpty()) {
                    val processors = validProcessors.toTypedArray()
                    _runningAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
                        duration = longestDuration
                        startDelay = delay
                        // Processors use wall-clock time, not the animator's fraction. For
                        // example, over a 1000 ms run a 500 ms transition reaches 1 halfway
                        // through. On the final frame Long.MAX_VALUE pushes every processor's
                        // fraction to exactly 1, whatever the clock says.
                        addUpdateListener { animator ->
                            val curTime = if (animator.animatedFraction >= 1F) Long.MAX_VALUE else System.currentTimeMillis()
                            processors.forEach { processor ->
                                processor.update(curTime)
                            }
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                // Callbacks from an animator that is no longer the current one are
                                // ignored.
                                if (_runningAnimator == animation) {
                                    // Processor start times come from the moment the animator
                                    // actually starts, after its start delay, so the delay does
                                    // not count toward any fraction.
                                    val curTime = System.currentTimeMillis()
                                    _startTimeMillis = curTime
                                    processors.forEach { processor ->
                                        processor.start(curTime)
                                    }
                                    _listeners?.toTypedArray()?.forEach {
                                        it.onAnimationStart(this@ViewTransitionAnimator)
                                    }
                                }
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // The listener detaches itself so a finished animator cannot
                                // report again.
                                animation.removeListener(this)
                                if (_runningAnimator == animation) {
                                    processors.forEach { processor ->
                                        processor.finish(false)
                                    }
                                    // Clearing this state means the next start() rebuilds
                                    // everything from the builders and measures every position
                                    // again.
                                    _transitionProcessors = null
                                    _runningAnimator = null
                                    _startTimeMillis = _noneTime
                                    _pauseTimeMillis = _startTimeMillis
                                    _listeners?.toTypedArray()?.forEach {
                                        it.onAnimationEnd(this@ViewTransitionAnimator)
                                    }
                                }
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                animation.removeListener(this)
                                if (_runningAnimator == animation) {
                                    processors.forEach { processor ->
                                        processor.finish(true)
                                    }
                                    _transitionProcessors = null
                                    _runningAnimator = null
                                    _startTimeMillis = _noneTime
                                    _pauseTimeMillis = _startTimeMillis
                                    _listeners?.toTypedArray()?.forEach {
                                        it.onAnimationCancel(this@ViewTransitionAnimator)
                                    }
                                }
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                                if (_runningAnimator == animation) {
                                    _listeners?.toTypedArray()?.forEach {
                                        it.onAnimationRepeat(this@ViewTransitionAnimator)
                                    }
                                }
                            }
                        })
                    }
                    // Stored so resume() can shift the processors' clocks.
                    _transitionProcessors = processors
                    _startTimeMillis = System.currentTimeMillis()
                    _pauseTimeMillis = _noneTime
                    _runningAnimator!!.start()
                } else {
                    // This path runs synchronously. Listeners get start, each processor shows its
                    // end pose and finishes as not cancelled, then listeners get end.
                    val listeners = _listeners?.toTypedArray()
                    listeners?.forEach {
                        it.onAnimationStart(this)
                    }
                    val curTime = System.currentTimeMillis()
                    // start and update use the same timestamp, so a zero- or negative-duration
                    // processor takes the equal-time branch in update and jumps to fraction 1.
                    validProcessors.forEach { processor ->
                        processor.start(curTime)
                        processor.update(curTime)
                        processor.finish(false)
                    }
                    listeners?.forEach {
                        it.onAnimationEnd(this)
                    }
                }
            }
        }
    }

    /**
     * Has an effect only after pause(). The start timestamp is moved forward by the paused time.
     * For example, a run started at 1000, paused at 1400 and resumed at 3000 gets a new start of
     * 2600, so 400 ms count as elapsed.
     */
    fun resume() {
        _runningAnimator?.run {
            if (_pauseTimeMillis != _noneTime) {
                val curTime = System.currentTimeMillis()
                val passed = _pauseTimeMillis - _startTimeMillis
                _pauseTimeMillis = _noneTime
                _startTimeMillis = curTime - passed
                if (_transitionProcessors?.isNotEmpty() == true) {
                    _transitionProcessors?.forEach {
                        it.updateStartTimeMillis(_startTimeMillis)
                    }
                    // Inside run, this call resolves to ValueAnimator.resume(), not to this
                    // method.
                    resume()
                }
            }
        }
    }

    /**
     * Calls ValueAnimator.pause() and records when the pause began, which is needed because the
     * processors would otherwise jump ahead by wall-clock time on resume.
     */
    fun pause() {
        _runningAnimator?.run {
            if (_pauseTimeMillis == _noneTime) {
                pause()
                _pauseTimeMillis = System.currentTimeMillis()
            }
        }
    }

    /**
     * Ending the animator reaches onAnimationEnd, which finishes every processor as not cancelled
     * and then clears the run state.
     */
    fun end() {
        _runningAnimator?.run { end() }
    }

    /**
     * Cancelling reaches onAnimationCancel, which finishes every processor as cancelled and so
     * removes each transition view from its parent.
     */
    fun cancel() {
        _runningAnimator?.run { cancel() }
    }

    /**
     * The list is created on first use and copied before each dispatch.
     */
    fun addListener(listener: AnimatorListener) {
        if (_listeners == null) _listeners = ArrayList<AnimatorListener>()
        _listeners?.add(listener)
    }

    fun removeListener(listener: AnimatorListener) {
        _listeners?.remove(listener)
        // An emptied list is dropped so that later dispatches skip it.
        if (_listeners?.size == 0) _listeners = null
    }

    fun removeAllListeners() {
        _listeners?.clear()
        _listeners = null
    }

    /**
     * An explicit rectangle takes precedence. Otherwise the anchor view's window position and
     * scaled size are used. If both are null, the result is null and the builder is skipped.
     */
    private fun generateTransitionEndRectF(endViewOrAnchor: View?, anchorRectF: RectF?): RectF? {
        var rectF = anchorRectF
        if (rectF == null && endViewOrAnchor != null) {
            endViewOrAnchor.getLocationInWindow(location)
            rectF = RectF()
            rectF.left = location[0].toFloat()
            rectF.top = location[1].toFloat()
            rectF.right = rectF.left + endViewOrAnchor.width * endViewOrAnchor.scaleX
            rectF.bottom = rectF.top + endViewOrAnchor.height * endViewOrAnchor.scaleY
        }
        return rectF
    }

    /**
     * Linear blend between the two values. For example, fraction 0.25 from 100 to 200 gives 125.
     */
    private fun evaluateFloat(fraction: Float, startValue: Float, endValue: Float): Float {
        return startValue + fraction * (endValue - startValue)
    }

    /**
     * Int constants for TransitionBuilder.transitionType: TYPE_ORIGINAL moves the real view,
     * TYPE_CLONE moves a copy, and TYPE_CLONE_AND_INVISIBLE_ORIGINAL also hides the original.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TransitionType {
        companion object {
            const val TYPE_ORIGINAL = 0
            const val TYPE_CLONE = 1
            const val TYPE_CLONE_AND_INVISIBLE_ORIGINAL = 2
        }
    }

    /**
     * Events for the whole animator, each fired once per run rather than once per transition.
     */
    interface AnimatorListener {
        fun onAnimationStart(animator: ViewTransitionAnimator)
        fun onAnimationEnd(animator: ViewTransitionAnimator)
        fun onAnimationCancel(animator: ViewTransitionAnimator)
        fun onAnimationRepeat(animator: ViewTransitionAnimator)
    }

    /**
     * Empty implementations, so callers override only the events they need.
     */
    open class AnimatorListenerAdapter : AnimatorListener {
        override fun onAnimationStart(animator: ViewTransitionAnimator) {}
        override fun onAnimationEnd(animator: ViewTransitionAnimator) {}
        override fun onAnimationCancel(animator: ViewTransitionAnimator) {}
        override fun onAnimationRepeat(animator: ViewTransitionAnimator) {}
    }

    /**
     * Callbacks per transition, invoked from that transition's processor on every start, frame,
     * finish or cancel.
     */
    interface TransitionListener {
        /**
         * [onTransitionStarted]动画开始
         */
        fun onTransitionStarted()

        /**
         * [onTransitionFraction]动画过程
         *
         * @param fraction 原始动画进度
         * @param layoutFraction layout布局动画插值器过后的动画进度
         * @param alphaFraction alpha动画插值器过后的动画进度
         */
        fun onTransitionFraction(fraction: Float, layoutFraction: Float, alphaFraction: Float)

        /**
         * [onTransitionFinished]动画结束
         */
        fun onTransitionFinished()

        /**
         * [onTransitionCanceled]动画取消
         */
        fun onTransitionCanceled()
    }

    /**
     * Empty implementations for selective overriding.
     */
    open class TransitionListenerAdapter : TransitionListener {
        override fun onTransitionStarted() {}
        override fun onTransitionFraction(fraction: Float, layoutFraction: Float, alphaFraction: Float) {}
        override fun onTransitionFinished() {}
        override fun onTransitionCanceled() {}
    }

    /**
     * Inner class, so each processor is tied to one animator instance. Its fraction is (now -
     * start) / duration, clamped to 0..1, and the subclass hook is called only when that value
     * changes.
     */
    abstract inner class TransitionProcessor(private val duration: Long) {
        private var startTimeMillis = 0L
        private var finishTimeMillis = 0L
        /**
         * The -1 markers guarantee that the first real fraction is always dispatched.
         */
        private var _preCurTimeMillis = -1L
        private var _preFraction: Float = -1F

        /**
         * The offset of the last update from the start is kept, so the equal-time check in
         * update() still lines up after the shift.
         */
        fun updateStartTimeMillis(newStartTimeMillis: Long) {
            val curTimeDuration = _preCurTimeMillis - startTimeMillis
            startTimeMillis = newStartTimeMillis
            _preCurTimeMillis = startTimeMillis + curTimeDuration
            finishTimeMillis = startTimeMillis + duration
        }

        fun start(curTimeMillis: Long) {
            startTimeMillis = curTimeMillis
            _preCurTimeMillis = curTimeMillis
            finishTimeMillis = startTimeMillis + duration
            onStarted()
        }

        fun update(curTimeMillis: Long) {
            // Calls with the same timestamp as the previous one are not recomputed.
            if (_preCurTimeMillis != curTimeMillis) {
                _preCurTimeMillis = curTimeMillis
                calculateFraction(_preCurTimeMillis, startTimeMillis, finishTimeMillis).clampFraction().let {
                    // Once a fraction clamps to 1, later frames produce no further callbacks.
                    if (it != _preFraction) {
                        _preFraction = it
                        onFractionUpdated(it)
                    }
                }
            } else {
                // With no positive duration, the fraction cannot be computed without dividing by
                // zero, so a repeated timestamp jumps straight to 1.
                if (duration <= 0 && _preFraction != 1F) {
                    _preFraction = 1F
                    onFractionUpdated(1F)
                }
            }
        }

        fun finish(isCancel: Boolean) {
            onFinished(isCancel)
        }

        private fun Float.clampFraction(): Float {
            // Keeps the value within 0..1. For example, 1.3 becomes 1 and -0.2 becomes 0.
            return 1F.coerceAtMost(0F.coerceAtLeast(this))
        }

        private fun calculateFraction(curTimeMillis: Long, startTimeMillis: Long, finishTimeMillis: Long): Float {
            // For example, a start of 1000, a finish of 1500 and a current time of 1250 give 0.5.
            return (curTimeMillis - startTimeMillis).toFloat() / (finishTimeMillis - startTimeMillis)
        }

        protected abstract fun onStarted()

        protected abstract fun onFractionUpdated(fraction: Float)

        protected abstract fun onFinished(isCancel: Boolean)
    }

    /**
     * Return a view to animate instead of the bitmap snapshot, or null to use the snapshot. The
     * returned view is moved into the container and rescaled to match the original.
     */
    interface ViewCloneDelegator {
        fun onCloneOriginalView(originalView: View): View?
    }

    /**
     * Settings for one moving view. The views are held weakly, and every setting is read when
     * start() runs rather than when it is set.
     */
    class TransitionBuilder {
        internal val viewRef: WeakReference<View>
        internal val transitionEndAnchorRef: WeakReference<View>?
        internal val transitionEndRectF: RectF?
        internal var layoutInterpolator: Interpolator? = null
        internal var alphaInterpolator: Interpolator? = null
        internal var duration = 0L
        /**
         * A queue, so the same listener can be added more than once and each copy is called.
         */
        internal val transitionListeners: LinkedBlockingQueue<TransitionListener> by lazy { LinkedBlockingQueue<TransitionListener>() }
        internal var scaleEnabled: Boolean = true
        internal var alphaFadeoutEnabled: Boolean = false
        /**
         * The default of 0 is TYPE_ORIGINAL, so the real view is moved unless told otherwise.
         */
        @TransitionType
        internal var transitionType: Int = 0
        /**
         * Defaults to true. For TYPE_ORIGINAL this means the real view itself is removed from its
         * parent when the transition finishes.
         */
        internal var removeViewWhileFinished = true
        internal var viewCloneDelegator: ViewCloneDelegator? = null

        internal var cloneViewOutlineProvider: ViewOutlineProvider? = null

        /**
         * The target is this exact rectangle in window coordinates.
         */
        constructor(startView: View?, transitionEndAnchor: RectF?) {
            viewRef = WeakReference<View>(startView)
            transitionEndAnchorRef = null
            transitionEndRectF = transitionEndAnchor
        }

        /**
         * The anchor's bounds are read when start() runs, not when the builder is made.
         */
        constructor(startView: View?, transitionEndAnchor: View?) {
            viewRef = WeakReference<View>(startView)
            transitionEndAnchorRef = WeakReference<View>(transitionEndAnchor)
            transitionEndRectF = null
        }

        fun layoutInterpolator(layoutInterpolator: Interpolator?): TransitionBuilder {
            this.layoutInterpolator = layoutInterpolator
            return this
        }

        fun alphaInterpolator(alphaInterpolator: Interpolator?): TransitionBuilder {
            this.alphaInterpolator = alphaInterpolator
            return this
        }

        fun duration(durationMillis: Long): TransitionBuilder {
            this.duration = durationMillis
            return this
        }

        fun scaleEnabled(scaleEnabled: Boolean): TransitionBuilder {
            this.scaleEnabled = scaleEnabled
            return this
        }

        fun alphaFadeoutEnabled(alphaFadeoutEnabled: Boolean): TransitionBuilder {
            this.alphaFadeoutEnabled = alphaFadeoutEnabled
            return this
        }

        fun transitionType(@TransitionType transitionType: Int): TransitionBuilder {
            this.transitionType = transitionType
            return this
        }

        fun removeViewWhileFinished(removeViewWhileFinished: Boolean): TransitionBuilder {
            this.removeViewWhileFinished = removeViewWhileFinished
            return this
        }

        fun delegateViewClone(viewCloneDelegator: ViewCloneDelegator?): TransitionBuilder {
            this.viewCloneDelegator = viewCloneDelegator
            return this
        }

        /**
         * Same as addTransitionListener.
         */
        fun transitionListener(listener: TransitionListener?): TransitionBuilder {
            return addTransitionListener(listener)
        }

        fun addTransitionListener(listener: TransitionListener?): TransitionBuilder {
            // A null listener is ignored.
            listener?.let { transitionListeners.offer(listener) }
            return this
        }

        fun removeTransitionListener(listener: TransitionListener?): TransitionBuilder {
            listener?.let { transitionListeners.remove(listener) }
            return this
        }

        fun cloneViewOutlineProvider(cloneViewOutlineProvider: ViewOutlineProvider?): TransitionBuilder {
            this.cloneViewOutlineProvider = cloneViewOutlineProvider
            return this
        }
    }

    /**
     * The container hosts every copy and every original view that gets moved.
     */
    class Builder(container: ViewGroup?) {

        internal val containerRef: WeakReference<ViewGroup> = WeakReference<ViewGroup>(container)
        internal val transitionBuilders: LinkedBlockingQueue<TransitionBuilder> by lazy {
            LinkedBlockingQueue<TransitionBuilder>()
        }

        /**
         * Null builders are ignored, and the order of appending is the order in which transitions
         * are set up.
         */
        fun appendTransition(builder: TransitionBuilder?): Builder {
            builder?.let {
                transitionBuilders.offer(it)
            }
            return this
        }

        /**
         * The queue of transitions is copied into the new animator at this point.
         */
        fun build() = ViewTransitionAnimator(this)
    }

}
