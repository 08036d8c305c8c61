/*
 * Shows a Lottie animation that fills the view, with a marquee text line laid over it, sizing both
 * from a 650×160 design layout scaled to the view's width. prepareAndPlayAnimation resets the
 * text, attaches one of three update listeners chosen by the entity id, and stores a one-shot
 * LayoutChangeListener for onLayout to call. Playback starts only once a layout reports a non-zero
 * size. While the animation runs, the chosen listener fades the text in and later slides it out to
 * the left. onMeasure stores mCurrentScale, which prepareAndPlayAnimation reads for the crown
 * padding.
 */
package com.pelnoren.chunk.app.tools.hint.animation.yacht

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieImageAsset
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import kotlin.math.roundToInt

class BecomeYachtAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Sizes and offsets in design units; each is multiplied by the width scale (view width / 650)
     * before use.
     */
    private val DESIGN_WIDTH = 650
    private val DESIGN_HEIGHT = 160
    private val DESIGN_TEXT_MARGIN_LEFT = 200
    private val DESIGN_TEXT_MARGIN_RIGHT = 44
    private val DESIGN_TEXT_MARGIN_RIGHT_CROWN_EXTEND = 56
    private val DESIGN_TEXT_MARGIN_TOP = 85
    private val DESIGN_TEXT_SIZE = 24
    private val DESIGN_MARQUEE_PIXEL_PER_SECONDS = 100
    private val DESIGN_MARQUEE_PADDING = 20

    /**
     * View width divided by DESIGN_WIDTH from the last onMeasure; it stays 1 until the first
     * measure.
     */
    private var mCurrentScale = 1F

    private val mContentView = MarqueeTextView(context)
    private val mAnimationView = LottieAnimationView(context)
    /**
     * Entity from the most recent prepareAndPlayAnimation call, compared by identity in the
     * pending layout callback.
     */
    private var mAnimation: AbsLottieAnimationEntity? = null
    /**
     * Pending start callback; onLayout invokes it, and it clears itself once it starts playback.
     */
    private var mLayoutChangedListener: LayoutChangeListener? = null

    init {
        addView(mAnimationView)
        addView(mContentView)
    }

    private abstract class LayoutChangeListener {
        abstract fun onLayoutChanged(w: Int, h: Int)
    }

    /**
     * Elapsed ms is fraction × duration. The text is hidden up to 833, fades in over 417 ms (at
     * 1041, alpha is 208/417 ≈ 0.5), holds until 7375, then slides left by one full view width
     * over 458 ms; past 7833 no branch matches, so the last values stay.
     */
    private val mGoldLevelAnimationProgressListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val currentAnimationTime = (animation.animatedFraction * animation.duration).toLong()
        when {
            currentAnimationTime <= 833L -> {
                mContentView.run {
                    alpha = 0f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 1250L -> {
                mContentView.run {
                    alpha = (currentAnimationTime - 833L) / 417.0f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 7375L -> {
                mContentView.run {
                    alpha = 1f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 7833L -> {
                mContentView.run {
                    translationX = -(currentAnimationTime - 7375L).toFloat() / 458.0f * this@BecomeYachtAnimationView.width
                }
            }
        }
    }

    /**
     * Same timeline as the gold listener.
     */
    private val mDiamondLevelAnimationProgressListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val currentAnimationTime = (animation.animatedFraction * animation.duration).toLong()
        when {
            currentAnimationTime <= 833L -> {
                mContentView.run {
                    alpha = 0f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 1250L -> {
                mContentView.run {
                    alpha = (currentAnimationTime - 833L) / 417.0f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 7375L -> {
                mContentView.run {
                    alpha = 1f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 7833L -> {
                mContentView.run {
                    translationX = -(currentAnimationTime - 7375L).toFloat() / 458.0f * this@BecomeYachtAnimationView.width
                }
            }
        }
    }

    /**
     * Like the gold listener, except the text holds until 7416 and slides out over 375 ms,
     * reaching -width at 7791.
     */
    private val mCrownLevelAnimationProgressListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val currentAnimationTime = (animation.animatedFraction * animation.duration).toLong()
        when {
            currentAnimationTime <= 833L -> {
                mContentView.run {
                    alpha = 0f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 1250L -> {
                mContentView.run {
                    alpha = (currentAnimationTime - 833L) / 417.0f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 7416L -> {
                mContentView.run {
                    alpha = 1f
                    translationX = 0f
                }
            }
            currentAnimationTime <= 7791L -> {
                mContentView.run {
                    translationX = -(currentAnimationTime - 7416L).toFloat() / 375.0f * this@BecomeYachtAnimationView.width
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val width: Int
        val height: Int
        // Height follows width at the 160:650 ratio except in the unspecified branch;
        // heightMeasureSpec is not read.
        when (widthMode) {
            MeasureSpec.AT_MOST -> {
                // AT_MOST caps the width at the design width in pixels: density 2 and a 1000 px
                // limit give min(1000, 1300) = 1000, then height round(1000 × 160 / 650) = 246.
                width = if (resources.displayMetrics.density * DESIGN_WIDTH >= 0) {
                    Math.min(widthSize, (resources.displayMetrics.density * DESIGN_WIDTH).toInt())
                } else {
                    (resources.displayMetrics.density * DESIGN_WIDTH).toInt()
                }
                height = (width.toFloat() * DESIGN_HEIGHT / DESIGN_WIDTH).roundToInt()
            }
            MeasureSpec.EXACTLY -> {
                width = widthSize
                height = (width.toFloat() * DESIGN_HEIGHT / DESIGN_WIDTH).roundToInt()
            }
            else -> {
                // With no width constraint, the full design size is converted by density.
                width = (resources.displayMetrics.density * DESIGN_WIDTH).roundToInt()
                height = (resources.displayMetrics.density * DESIGN_HEIGHT).roundToInt()
            }
        }
        // For width 1000 the scale is about 1.538, giving a text size of about 36.9 px.
        mCurrentScale = width.toFloat() / DESIGN_WIDTH
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurrentScale * DESIGN_TEXT_SIZE)
        mContentView.setMarqueeParams(DESIGN_MARQUEE_PIXEL_PER_SECONDS, 1250, (mCurrentScale * DESIGN_MARQUEE_PADDING).roundToInt())
        mAnimationView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        // The text box width is the view width minus the scaled left and right margins (1000 −
        // 307.7 − 67.7 → 625), and its height is at most what lies below the scaled top margin
        // (246 − 130.8 → 115).
        mContentView.measure(MeasureSpec.makeMeasureSpec((width - mCurrentScale * DESIGN_TEXT_MARGIN_LEFT - mCurrentScale * DESIGN_TEXT_MARGIN_RIGHT).roundToInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((height - mCurrentScale * DESIGN_TEXT_MARGIN_TOP).roundToInt(), MeasureSpec.AT_MOST))
        // A non-zero right padding marks crown mode; it is recomputed with the new scale because
        // prepareAndPlayAnimation may have set it from an earlier mCurrentScale.
        if (mContentView.paddingRight != 0) {
            mContentView.setPadding(0, 0, (mCurrentScale * DESIGN_TEXT_MARGIN_RIGHT_CROWN_EXTEND).roundToInt(), 0)
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        mAnimationView.layout(0, 0, mAnimationView.measuredWidth, mAnimationView.measuredHeight)
        // The scale comes from the laid-out width rather than mCurrentScale, so the text position
        // follows the actual bounds.
        val currentScale = (r - l).toFloat() / DESIGN_WIDTH
        val textViewLeft = (DESIGN_TEXT_MARGIN_LEFT * currentScale).roundToInt()
        val textViewTop = (DESIGN_TEXT_MARGIN_TOP * currentScale).roundToInt()
        mContentView.layout(textViewLeft, textViewTop, textViewLeft + mContentView.measuredWidth, textViewTop + mContentView.measuredHeight)
        // Reports the size so that a pending prepareAndPlayAnimation can start playback.
        if (mLayoutChangedListener != null) {
            mLayoutChangedListener!!.onLayoutChanged(r - l, b - t)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops playback when the view leaves the window.
        mAnimationView.cancelAnimation()
    }

    fun prepareAndPlayAnimation(entity: AbsLottieAnimationEntity?, hint: CharSequence?) {
        // Clears listeners from an earlier call so only the one chosen below drives the text.
        mAnimationView.removeAllUpdateListeners()
        mAnimationView.cancelAnimation()
        // A null entity or any other id adds no listener and leaves the padding as it is, so the
        // text keeps the alpha 0 set below.
        when (entity?.id) {
            -44 -> {
                mAnimationView.addAnimatorUpdateListener(mGoldLevelAnimationProgressListener)
                mContentView.setPadding(0, 0, 0, 0)
            }
            -45 -> {
                mAnimationView.addAnimatorUpdateListener(mDiamondLevelAnimationProgressListener)
                mContentView.setPadding(0, 0, 0, 0)
            }
            -46 -> {
                mAnimationView.addAnimatorUpdateListener(mCrownLevelAnimationProgressListener)
                // Crown mode reserves extra right padding using mCurrentScale; onMeasure rescales
                // it if the scale changes.
                mContentView.setPadding(0, 0, (DESIGN_TEXT_MARGIN_RIGHT_CROWN_EXTEND * mCurrentScale).roundToInt(), 0)
            }
        }
        mAnimation = entity
        // Restarts the marquee with the new text.
        mContentView.stopMarquee()
        mContentView.setText(hint)
        mContentView.startMarquee()
        // Resets the text to the listeners' starting state: unshifted and hidden until the fade-in
        // window.
        mContentView.translationX = 0f
        mContentView.alpha = 0f
        // Start the animation once a layout pass gives a non-empty size
        mLayoutChangedListener = object : LayoutChangeListener() {
            override fun onLayoutChanged(w: Int, h: Int) {
                if (w > 0 && h > 0) {
                    // The identity check skips callbacks whose entity is no longer the current
                    // one, and a null entity never plays.
                    if (mAnimation === entity && entity != null) {
                        // Cleared before playing so that later layout passes don't restart the
                        // animation.
                        mLayoutChangedListener = null
                        mAnimationView.cancelAnimation()
                        // Local animations use the entity's own image folder; all others use the
                        // fixed "fancied" folder.
                        mAnimationView.setImageAssetsFolder(if (entity.isLocalAnim) entity.localAssetImagesFolder else "fancied")
                        // animationContent must be non-null here, or the !! throws.
                        mAnimationView.setComposition(entity.animationContent!!.composition)
                        mAnimationView.setImageAssetDelegate { asset: LottieImageAsset? ->
                            if (asset == null) {
                                return@setImageAssetDelegate null
                            }
                            // Each non-null image asset is loaded as a bitmap by the entity
                            // itself.
                            entity.delegateBitmapLoading(asset)
                        }
                        mAnimationView.playAnimation()
                    }
                }
            }
        }
        // If the view is already laid out, another layout pass is forced so that onLayout calls
        // the new listener; otherwise the first layout pass does it.
        if (ViewCompat.isLaidOut(this)) {
            requestLayout()
        }
    }
}
