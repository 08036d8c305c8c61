/*
 * A CoordinatorLayout that can be shifted vertically by an extra top offset, which scrolling or an
 * animation changes and each layout pass reapplies. Nested scroll callbacks go to an optional
 * delegate around the normal CoordinatorLayout handling: the delegate can consume distance before
 * super does and sees what remains afterwards. Both the public scroll entry point and the animator
 * go through innerConsumeExtraOffsetByScroll, which clamps the offset, stores it and moves the
 * view by the change. The lower bound, mMinimumTopOffset, stays 0 in this code.
 */
package com.pelnoren.chunk.app.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * Web BottomSheet CoordinatorLayout
 */
class WebBottomSheetCoordinatorLayout : CoordinatorLayout {

    /**
     * Current extra vertical shift in pixels; positive values sit the layout lower than its
     * laid-out position.
     */
    private var mExtraTopOffset = 0
    /**
     * Int.MAX_VALUE leaves the offset with no practical upper bound.
     */
    private val mMaximumTopOffset: Int = Int.MAX_VALUE
    private var mMinimumTopOffset: Int = 0
    /**
     * Scratch array reset on every pre-scroll so that super's consumption can be measured apart
     * from the delegate's.
     */
    private val mPreNestedScrollOffset: IntArray by lazy { IntArray(2) }
    private var mNestedScrollDelegate: NestedScrollDelegate? = null
    private var offsetAnimator: ValueAnimator? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isNestedScrollingEnabled = true
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The parent's layout call has just reset this view's frame, so the stored offset is
        // applied again here.
        this.offsetTopAndBottom(mExtraTopOffset)
    }

    fun getExtraTopOffset(): Int {
        return mExtraTopOffset
    }

    /**
     * Animates back to 0 with no velocity; the stored offset is the whole distance, so the ratio
     * is 1 and the duration is (1 + 1) * 150 = 300 ms.
     */
    fun reductionExtraTopOffset() {
        if (mExtraTopOffset != 0) {
            animateOffsetTo(0, 0F)
        }
    }

    /**
     * Cancels any running animation so the animator and the caller don't both move the offset. At
     * offset 100, dy 30 gives 70 and returns 30. At offset 0, dy 30 clamps to 0 and returns 0. At
     * offset 0, dy -50 gives 50 and returns -50.
     */
    fun consumeExtraOffsetByScroll(dyUnconsumed: Int): Int {
        offsetAnimator?.cancel()
        return innerConsumeExtraOffsetByScroll(dyUnconsumed)
    }

    fun setNestedScrollDelegate(delegate: NestedScrollDelegate?) {
        mNestedScrollDelegate = delegate
    }

    /**
     * This overload carries no type, so the delegate is told TYPE_TOUCH. The delegate is notified
     * only when super accepted the scroll.
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        if (isNestedScrollingEnabled) {
            return super.onStartNestedScroll(child, target, nestedScrollAxes).also {
                if (it) {
                    mNestedScrollDelegate?.onStartNestedScroll(ViewCompat.TYPE_TOUCH)
                }
            }
        }
        return false
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        if (isNestedScrollingEnabled) {
            return super.onStartNestedScroll(child, target, axes, type).also {
                if (it) {
                    mNestedScrollDelegate?.onStartNestedScroll(type)
                }
            }
        }
        return false
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        mPreNestedScrollOffset[0] = 0
        mPreNestedScrollOffset[1] = 0
        // The delegate consumes first by writing into consumed, and super then receives only the
        // remaining distance.
        mNestedScrollDelegate?.onBeforeNestedScroll(target, dx, dy, type, consumed)
        super.onNestedPreScroll(
            target,
            dx - consumed[0],
            dy - consumed[1],
            mPreNestedScrollOffset,
            type
        )
        // Adds super's share on top of the delegate's, so the caller sees the total consumed by
        // both.
        consumed[0] += mPreNestedScrollOffset[0]
        consumed[1] += mPreNestedScrollOffset[1]
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // Snapshot taken before super so that only super's own consumption is derived. With
        // consumed[1] 5 before and 12 after, thisConsumedY is 7, and a dyUnconsumed of 20 reaches
        // the delegate as 13.
        val lastConsumedX: Int = consumed[0]
        val lastConsumedY: Int = consumed[1]
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)

        val currConsumedX = consumed[0]
        val currConsumedY = consumed[1]
        val thisConsumedX = currConsumedX - lastConsumedX
        val thisConsumedY = currConsumedY - lastConsumedY

        val currUnconsumedX: Int = dxUnconsumed - thisConsumedX
        val currUnconsumedY: Int = dyUnconsumed - thisConsumedY
        mNestedScrollDelegate?.onAfterNestedScroll(
            target,
            dxConsumed + thisConsumedX,
            dyConsumed + thisConsumedY,
            currUnconsumedX,
            currUnconsumedY,
            type,
            consumed
        )
    }

    /**
     * When a delegate is set, its answer replaces super's entirely, even if it returns false.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        return mNestedScrollDelegate?.onNestedPreFling(target, velocityX, velocityY)
                ?: super.onNestedPreFling(target, velocityX, velocityY)
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return mNestedScrollDelegate?.onNestedFling(target, velocityX, velocityY, consumed)
            ?: super.onNestedFling(target, velocityX, velocityY, consumed)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        // The delegate runs after super has finished the stop.
        mNestedScrollDelegate?.onStopNestedScroll(target, type)
    }

    private fun animateOffsetTo(offset: Int, velocity: Float) {
        val absVelocity = velocity.absoluteValue
        val distance = (mExtraTopOffset - offset).absoluteValue
        // With velocity, a distance of 100 px at 1000 px/s gives 100 ms * 3 = 300 ms. Without it,
        // the duration scales with the distance relative to the current offset, from 150 to 300 ms
        // for targets between the current offset and 0.
        val duration = if (absVelocity > 0) {
            ((distance.toFloat() / absVelocity).times(1_000f)).roundToInt() * 3
        } else {
            val distanceRatio = distance.toFloat() / mExtraTopOffset.absoluteValue
            ((distanceRatio + 1) * 150).toInt()
        }
        animateOffsetWithDuration(offset, duration)
    }

    private fun animateOffsetWithDuration(offset: Int, duration: Int) {
        val currentOffset = mExtraTopOffset
        var animator = offsetAnimator
        // Already at the target: any running animation is stopped and nothing starts.
        if (currentOffset == offset) {
            if (animator != null && animator.isRunning) {
                animator.cancel()
            }
            return
        }

        if (animator == null) {
            animator = ValueAnimator().apply {
                interpolator = DecelerateInterpolator()
                // Each frame turns the animated value into a delta for
                // innerConsumeExtraOffsetByScroll, so the stored offset and the view's position
                // move together.
                addUpdateListener { animation ->
                    val newOffset = clamp(
                        animation.animatedValue as Int,
                        mMinimumTopOffset,
                        mMaximumTopOffset
                    )
                    innerConsumeExtraOffsetByScroll(mExtraTopOffset - newOffset)
                }
            }
            offsetAnimator = animator
        } else {
            animator.cancel()
        }

        // Durations are capped at 600 ms whichever path computed them.
        animator!!.duration = duration.coerceAtMost(600).toLong()
        animator.setIntValues(currentOffset, offset)
        animator.start()
    }

    /**
     * Returns the pixels taken: positive when the layout moves up, negative when it moves down, 0
     * when clamping leaves the offset unchanged.
     */
    private fun innerConsumeExtraOffsetByScroll(dyUnconsumed: Int): Int {
        val newOffset: Int = clamp(
            mExtraTopOffset - dyUnconsumed,
            mMinimumTopOffset,
            mMaximumTopOffset
        )
        return if (newOffset != mExtraTopOffset) {
            val consumed = mExtraTopOffset - newOffset
            mExtraTopOffset = newOffset
            offsetTopAndBottom(-consumed)
            consumed
        } else {
            0
        }
    }

    /**
     * The lower bound is checked first, so if min were above max the result would be min.
     */
    private fun clamp(value: Int, min: Int, max: Int): Int =
        when {
            value < min -> min
            value > max -> max
            else -> value
        }


    /**
     * Hooks through which an outside object takes part in this layout's nested scrolling; fling
     * results from it override the default handling.
     */
    interface NestedScrollDelegate {
        fun onStartNestedScroll(type: Int)

        fun onBeforeNestedScroll(target: View, dx: Int, dy: Int, type: Int, consumed: IntArray)

        fun onAfterNestedScroll(
            target: View,
            dxConsumed: Int,
            dyConsumed: Int,
            dxUnconsumed: Int,
            dyUnconsumed: Int,
            type: Int,
            consumed: IntArray
        )

        fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean

        fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean

        fun onStopNestedScroll(target: View, type: Int)
    }
}
