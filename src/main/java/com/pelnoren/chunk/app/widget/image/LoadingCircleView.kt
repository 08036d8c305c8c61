/*
 * Round loading spinner: a CircularProgressDrawable drawn as the image over a filled circle
 * background with a shadow. On API 21+ the shadow comes from elevation. Below that, OvalShadow
 * paints it in software, and padding plus an enlarged measured size make room for it. The spinner
 * runs only while the view is visible, attached and non-empty, and stops when it is hidden or
 * detached. It also forwards the view's own animation start and end callbacks to a listener.
 */
package com.pelnoren.chunk.app.widget.image

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation.AnimationListener
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.pelnoren.party.R

class LoadingCircleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Receives the view-animation callbacks forwarded by onAnimationStart and onAnimationEnd.
     */
    private var mListener: AnimationListener? = null
    private var mBackgroundColor = 0
    /**
     * Shadow radius in pixels. It sets the padding, the extra measured size and the OvalShadow
     * ring width.
     */
    private val mShadowRadius: Int
    private var progressDrawable: CircularProgressDrawable? = null
    /**
     * Keeps startAnim from restarting the drawable when visibility, attach and size callbacks each
     * ask for a start.
     */
    private var progressAnimPlaying = false
    private fun elevationSupported() = Build.VERSION.SDK_INT >= 21

    init {
        val displayMetrics = context.resources.displayMetrics
        // Dp values become pixels and are truncated, e.g. 1.75 at density 2 gives 3 and
        // SHADOW_RADIUS 3.5 gives 7.
        val yOffset = (Y_OFFSET * displayMetrics.density).toInt()
        val xOffset = (X_OFFSET * displayMetrics.density).toInt()
        mShadowRadius = (SHADOW_RADIUS * displayMetrics.density).toInt()
        // Reads from the theme, since no AttributeSet is passed, and falls back to the same colour
        // as DEFAULT_BACKGROUND_COLOR.
        val array: TypedArray = context.obtainStyledAttributes(R.styleable.SwipeRefreshSmartMoreLayout)
        mBackgroundColor = array.getColor(R.styleable.SwipeRefreshSmartMoreLayout_swipeRefreshSmartMoreLayout_backgroundColor, -0x50506)
        array.recycle()
        val circle: ShapeDrawable
        if (elevationSupported()) {
            circle = ShapeDrawable(OvalShape())
            ViewCompat.setElevation(this, SHADOW_ELEVATION * displayMetrics.density)
        } else {
            val oval = OvalShadow(this, mShadowRadius)
            circle = ShapeDrawable(oval)
            // Shadow layers on shapes draw only with software rendering, so this view uses a
            // software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, circle.paint)
            circle.paint.setShadowLayer(mShadowRadius.toFloat(), xOffset.toFloat(), yOffset.toFloat(),
                    KEY_SHADOW_COLOR)
            val padding = mShadowRadius
            // set padding so the inner image sits correctly within the shadow.
            setPadding(padding, padding, padding, padding)
        }
        circle.paint.color = mBackgroundColor
        ViewCompat.setBackground(this, circle)
        progressDrawable = CircularProgressDrawable(context)
        progressDrawable?.setStyle(1)
        progressDrawable?.setStartEndTrim(0.0f, 0.8f)
        // The progress drawable becomes the image, so it is drawn inside the padding that leaves
        // room for the shadow.
        setImageDrawable(progressDrawable)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Pre-21 only: grows both sides by twice the shadow radius, e.g. 40 px with a 7 px radius
        // measures 54 px.
        if (!elevationSupported()) {
            setMeasuredDimension(measuredWidth + mShadowRadius * 2, measuredHeight + mShadowRadius
                    * 2)
        }
    }

    override fun setBackgroundColor(color: Int) {
        // The init block always installs a ShapeDrawable, so this recolours the circle instead of
        // replacing the background.
        if (background is ShapeDrawable) {
            (background as ShapeDrawable).paint.color = color
            mBackgroundColor = color
        }
    }

    fun getBackgroundColor(): Int {
        return mBackgroundColor
    }

    private class OvalShadow(
            private val mCircleImageView: LoadingCircleView,
            private val mShadowRadius: Int
    ) : OvalShape() {

        private val mShadowPaint = Paint()

        init {
            // The shape rect is normally still empty here, and onResize later sizes the gradient
            // to the real width.
            updateRadialGradient(rect().width().toInt())
        }

        override fun onResize(width: Float, height: Float) {
            super.onResize(width, height)
            updateRadialGradient(width.toInt())
        }

        override fun draw(canvas: Canvas, paint: Paint) {
            // Uses the view's size, not the shape rect, so the circles follow the view's current
            // bounds.
            val viewWidth = mCircleImageView.width
            val viewHeight = mCircleImageView.height
            // An outer circle with the gradient paint is drawn first, then an inner circle in the
            // fill colour, shrunk by the shadow radius, leaving a ring of shadow.
            canvas.drawCircle((viewWidth / 2).toFloat(), (viewHeight / 2).toFloat(),
                    (viewWidth / 2).toFloat(), mShadowPaint)
            canvas.drawCircle((viewWidth / 2).toFloat(), (viewHeight / 2).toFloat(),
                    (viewWidth / 2 - mShadowRadius).toFloat(), paint)
        }

        private fun updateRadialGradient(diameter: Int) {
            // The gradient is centred on the shape and fades from the fill shadow colour to
            // transparent over mShadowRadius. CLAMP keeps the edge colour beyond that radius.
            val i = diameter / 2.0f
            mShadowPaint.shader = RadialGradient(i, i, mShadowRadius.toFloat(),
                    intArrayOf(FILL_SHADOW_COLOR, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
        }
    }


    /**
     * Gives the progressbar color indicator.
     *
     * @param color the color
     */
    fun setColorSchemeColors(vararg color: Int) {
        if (progressDrawable != null) {
            progressDrawable?.setColorSchemeColors(*color)
        }
    }

    fun startAnim() {
        // Needs the drawable and no run already in progress, and the arrow is turned off before
        // spinning.
        if (!progressAnimPlaying && progressDrawable != null) {
            progressAnimPlaying = true
            progressDrawable?.setArrowEnabled(false)
            progressDrawable?.start()
        }
    }

    fun stopAnim() {
        if (progressDrawable != null) {
            // Stops unconditionally and clears the flag, so the next startAnim can run again.
            progressAnimPlaying = false
            progressDrawable?.setArrowEnabled(false)
            progressDrawable?.stop()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Becoming visible starts the spinner only when attached. Any other visibility stops it.
        if (visibility == View.VISIBLE) {
            if (ViewCompat.isAttachedToWindow(this)) {
                startAnim()
            }
        } else {
            stopAnim()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached before layout has zero size, so the start is left to onSizeChanged.
        if (visibility == View.VISIBLE && width > 0 && height > 0) {
            startAnim()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Starts once layout gives a non-empty size while the view is visible and attached.
        if (w > 0 && h > 0 && visibility == View.VISIBLE && isAttachedToWindow) {
            startAnim()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnim()
    }

    fun setAnimationListener(listener: AnimationListener?) {
        mListener = listener
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        if (mListener != null) {
            // Passes the view's current Animation, which may be null, to the listener.
            mListener?.onAnimationStart(animation)
        }
    }

    override fun onAnimationEnd() {
        super.onAnimationEnd()
        if (mListener != null) {
            mListener?.onAnimationEnd(animation)
        }
    }

    companion object {
        /**
         * Shadow colours used on the pre-21 path, with the offsets and radius in dp and the
         * elevation in dp.
         */
        private const val KEY_SHADOW_COLOR = 0x1E000000
        private const val FILL_SHADOW_COLOR = 0x3D000000
        private const val X_OFFSET = 0f
        private const val Y_OFFSET = 1.75f
        private const val SHADOW_RADIUS = 3.5f
        private const val SHADOW_ELEVATION = 4
        private const val DEFAULT_BACKGROUND_COLOR = 0xFFFAFAFA
    }
}
