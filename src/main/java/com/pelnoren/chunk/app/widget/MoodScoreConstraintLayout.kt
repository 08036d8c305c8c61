/*
 * Reveals or hides the layout's children through a circular clip centred on an anchor point,
 * animating the radius over 500 ms. onSizeChanged records the size in mWH, and a start request
 * made before the size is known is parked in waitingStartParams and replayed once both dimensions
 * are positive. Each animation frame rebuilds the shared mPath, and dispatchDraw clips the
 * children to it while isRunningAnimator is set. Both start methods first call cancelAnimation, so
 * at most one animator and one pending request exist at a time, and detaching from the window
 * cancels both.
 */
package com.pelnoren.chunk.app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.sqrt

class MoodScoreConstraintLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    private val mPath: Path = Path()
    /**
     * Last width and height from onSizeChanged, at index 0 and 1; both stay 0 until the first
     * layout, which is what the start and finish methods test for.
     */
    private val mWH: Array<Int> = arrayOf(0, 0)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mWH[0] = w
        mWH[1] = h
        if (w > 0 && h > 0) {
            // The request is copied out and the field cleared before the replay, so a parked
            // request runs at most once.
            val waitingParams = waitingStartParams
            waitingStartParams = null
            waitingParams?.run { startMoodScoreActivityStartAnimation(anchorX, anchorY) }
        }
    }

    private var isRunningAnimator: Boolean = false
    /**
     * While the flag is set, children are drawn through mPath, with save and restore around the
     * clip so it does not carry into later drawing; otherwise drawing is unchanged.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        if (isRunningAnimator) {
            canvas?.run {
                save()
                clipPath(mPath)
                super.dispatchDraw(this)
                restore()
            }
        } else {
            super.dispatchDraw(canvas)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any running animator and drops a pending start request so neither outlives the
        // view's window.
        cancelAnimation()
    }

    private var mAnimator: Animator? = null
    private var waitingStartParams: StartAnimationWaitingParams? = null

    /**
     * Grows the clip circle from radius 0 to the distance of the farthest corner, so the final
     * circle covers the whole view; before layout the anchor is stored and onSizeChanged starts
     * the animation later.
     */
    fun startMoodScoreActivityStartAnimation(anchorX: Float, anchorY: Float) {
        cancelAnimation()
        val width = mWH[0].toFloat()
        val height = mWH[1].toFloat()
        if (width <= 0 || height <= 0) {
            waitingStartParams = StartAnimationWaitingParams(anchorX, anchorY)
            return
        }
        val leftTopDistance = calculateDistance(anchorX, anchorY, 0f, 0f)
        val leftBottomDistance = calculateDistance(anchorX, anchorY, 0f, height)
        val rightTopDistance = calculateDistance(anchorX, anchorY, width, 0f)
        val rightBottomDistance = calculateDistance(anchorX, anchorY, width, height)
        // The largest corner distance covers the view from any anchor, even one outside it.
        // Example: a 1080x1920 view with anchor (0,0) has its farthest corner at (1080,1920),
        // giving sqrt(1080²+1920²) ≈ 2202.9.
        val dis = leftTopDistance.coerceAtLeast(leftBottomDistance).coerceAtLeast(rightTopDistance).coerceAtLeast(rightBottomDistance)
        // mPath holds the full circle before the flag is raised, so a draw before the first
        // animator update uses a circle that covers the view.
        mPath.reset()
        mPath.addCircle(anchorX, anchorY, dis, Path.Direction.CCW)
        // Until the start animation ends, children are drawn only inside mPath. The flag is then
        // cleared, so a later resize is not clipped to the circle sized for the old dimensions.
        isRunningAnimator = true
        mAnimator = ValueAnimator.ofFloat(0f, dis).apply {
            duration = 500L
            // Each frame replaces mPath with a circle of the current radius and schedules a
            // redraw, which dispatchDraw then clips to.
            addUpdateListener {
                val value = animatedValue
                if (value is Float) {
                    mPath.reset()
                    mPath.addCircle(anchorX, anchorY, value, Path.Direction.CCW)
                    postInvalidateOnAnimation()
                }
            }
            addListener(object: AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    removeAllUpdateListeners()
                    removeAllListeners()
                    isRunningAnimator = false
                }
            })
        }.also {
            it.start()
        }
    }

    /**
     * Shrinks the clip circle from the farthest-corner distance to 0, hiding the children, then
     * notifies the listener; with no measured size the listener is called at once. The flag is not
     * cleared at the end, so children stay clipped to the zero-radius path.
     */
    fun startMoodScoreActivityFinishAnimation(anchorX: Float, anchorY: Float, listener: MoodScoreActivityFinishAnimationListener?) {
        cancelAnimation()
        val width = mWH[0].toFloat()
        val height = mWH[1].toFloat()
        if (width <= 0 || height <= 0) {
            listener?.onAnimationEnd()
            return
        }
        val leftTopDistance = calculateDistance(anchorX, anchorY, 0f, 0f)
        val leftBottomDistance = calculateDistance(anchorX, anchorY, 0f, height)
        val rightTopDistance = calculateDistance(anchorX, anchorY, width, 0f)
        val rightBottomDistance = calculateDistance(anchorX, anchorY, width, height)
        val dis = leftTopDistance.coerceAtLeast(leftBottomDistance).coerceAtLeast(rightTopDistance).coerceAtLeast(rightBottomDistance)
        mPath.reset()
        mPath.addCircle(anchorX, anchorY, dis, Path.Direction.CCW)
        isRunningAnimator = true
        mAnimator = ValueAnimator.ofFloat(dis, 0f).apply {
            duration = 500L
            addUpdateListener {
                val value = animatedValue
                if (value is Float) {
                    mPath.reset()
                    mPath.addCircle(anchorX, anchorY, value, Path.Direction.CCW)
                    postInvalidateOnAnimation()
                }
            }
            addListener(object: AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    removeAllUpdateListeners()
                    removeAllListeners()
                    listener?.onAnimationEnd()
                }
            })
        }.also {
            it.start()
        }
    }

    /**
     * Euclidean distance between two points, computed in double precision and narrowed back to
     * Float.
     */
    private fun calculateDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt(((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)).toDouble()).toFloat()
    }

    private fun cancelAnimation() {
        val animator = mAnimator
        mAnimator = null
        if (animator != null) {
            // Listeners are removed before cancel, because cancel would otherwise fire
            // onAnimationEnd, clearing the flag or calling a finish listener for an animation that
            // was replaced.
            animator.removeAllListeners()
            animator.cancel()
        }
        waitingStartParams = null
    }

    /**
     * Anchor kept for a start request made before the view had a size.
     */
    private class StartAnimationWaitingParams(val anchorX: Float, val anchorY: Float)

    /**
     * Called when the finish animation ends, or at once when the view has no size to animate.
     */
    interface MoodScoreActivityFinishAnimationListener {
        fun onAnimationEnd()
    }
}
