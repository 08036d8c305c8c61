/*
 * Builds a seek bar with a thin three-layer track: background, transparent secondary progress, and
 * coloured progress. It also draws a small rounded marker at a chosen progress value. setColor
 * rebuilds the track with new colours. setNodeRectFPosition computes the marker's horizontal span,
 * onLayout its vertical span, and onDraw paints it only when it lies past the left padding.
 * setVisibility recomputes the span whenever the bar becomes visible.
 */
package com.pelnoren.chunk.app.widget.mood.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

import java.lang.reflect.Field

class MoodVideoProgressViewTypeOne(context: Context, attrs: AttributeSet?, defStyleAttr: Int): AppCompatSeekBar(context, attrs, defStyleAttr) {
    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    /**
     * Paint for the marker; its colour is fixed in initView regardless of setColor.
     */
    private var mPaint: Paint? = null
    /**
     * Progress value where the marker sits, kept so setVisibility can reposition it.
     */
    private var progressNode = 0
    /**
     * Track width used to map progress to pixels; it keeps the last positive value passed in.
     */
    private var surplusWidth = 0
    /**
     * Colour resource ids, not colour ints, because they go through ContextCompat.getColor.
     */
    private var bgColor = R.color.yc_white_70
    private var progressColor = R.color.black
    private var viewRect = RectF()
    init {
        initView()
    }

    /**
     * Replaces the whole progress drawable and marker paint, so it runs again on every setColor
     * call.
     */
    private fun initView() {
        val mContext = context
        progressDrawable = genSeekProgressDrawable(mContext)
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        mPaint!!.color = ContextCompat.getColor(context, R.color.color_ff583c)
        mPaint!!.style = Paint.Style.FILL_AND_STROKE
    }

    /**
     * Both arguments must be colour resource ids.
     */
    fun setColor(bgColor: Int, progressColor: Int) {
        this.bgColor = bgColor
        this.progressColor = progressColor
        initView()
    }
    /**
     * 注释：加载SeekBar的自定义样式
     *
     */
    private fun genSeekProgressDrawable(mContext: Context): Drawable {
        // The bar is 1.2 dp tall; the same height is used for every layer.
        val height = DipPxConversion.dip2px(mContext, 1.2f)
        val layers = arrayOfNulls<Drawable>(3)
        val gdBackgroud = GradientDrawable()
        gdBackgroud.shape = GradientDrawable.RECTANGLE
        gdBackgroud.setColor(ContextCompat.getColor(mContext, bgColor))
        gdBackgroud.setSize(1, height)
        layers[0] = gdBackgroud
        val gdBuffer = GradientDrawable()
        gdBuffer.shape = GradientDrawable.RECTANGLE
        // Transparent, so secondary progress is never visible.
        gdBuffer.setColor(ContextCompat.getColor(mContext, R.color.transparent))
        gdBuffer.setSize(1, height)
        // Clipped horizontally from the start, so the drawable level shows the filled fraction.
        val clipDrawable = ClipDrawable(gdBuffer, Gravity.START, ClipDrawable.HORIZONTAL)
        layers[1] = clipDrawable
        val gdProgress = GradientDrawable()
        gdProgress.shape = GradientDrawable.RECTANGLE
        gdProgress.setColor(ContextCompat.getColor(mContext, progressColor))
        gdProgress.setSize(1, height)
        val clipDrawable1 = ClipDrawable(gdProgress, Gravity.START, ClipDrawable.HORIZONTAL)
        layers[2] = clipDrawable1
        val layerDrawable = LayerDrawable(layers)
        // These ids let ProgressBar find the background, secondary and progress layers.
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.secondaryProgress)
        layerDrawable.setId(2, android.R.id.progress)
        // On API 23 and above, each layer is sized and centred directly. Older versions fall back
        // to setting ProgressBar's max height by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layerDrawable.setLayerHeight(0, height)
            layerDrawable.setLayerHeight(1, height)
            layerDrawable.setLayerHeight(2, height)
            layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL)
            layerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL)
            layerDrawable.setLayerGravity(2, Gravity.CENTER_VERTICAL)
        } else {
            try {
                val clazz: Class<*>? = this.javaClass
                if (clazz != null) {
                    // This reads the field on ProgressBar, the class that declares mMaxHeight.
                    // Any failure just leaves the default height.
                    val superClazz: Class<*>? = ProgressBar::class.java
                    if (superClazz != null) {
                        val mMaxHeight: Field = superClazz.getDeclaredField("mMaxHeight")
                        mMaxHeight.apply {
                            isAccessible = true
                            set(this@MoodVideoProgressViewTypeOne, height)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return layerDrawable
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The marker's top is inset half a dp and its bottom is the full view height.
        val dp1 = DipPxConversion.dip2px(0.5f)
        viewRect!!.bottom = (b - t).toFloat()
        viewRect!!.top = dp1.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val rx = DipPxConversion.dip2px(1f)
        // The marker is drawn only when its left edge is past the left padding. The zeroed span
        // from setNodeRectFPosition's else branch hides it.
        if (viewRect!!.left - paddingLeft > 0) {
            if (mPaint != null && canvas != null) {
                canvas.drawRoundRect(viewRect!!, rx.toFloat(), rx.toFloat(), mPaint!!)
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            setNodeRectFPosition(progressNode)
        }
    }

    /**
     * For example, with max 100, node 25, surplusWidth 400 and paddingLeft 10, left = 0.25 × 400 +
     * 10 = 110 and right = 110 + 2 dp. A node of 0 or above max zeroes the span. If no positive
     * width was ever given, left equals paddingLeft and nothing is drawn.
     */
    fun setNodeRectFPosition(progressNode: Int, surplusWidth: Int = 0) {
        this.progressNode = progressNode
        if (this.progressNode <= max && this.progressNode > 0) {
            if (surplusWidth > 0) {
                this.surplusWidth = surplusWidth
            }
            // The 1.0f factor forces float division; integer division would give 0 for any node
            // below max.
            val left = this.progressNode * 1.0f / max * this.surplusWidth + paddingLeft
            viewRect!!.left = left
            viewRect!!.right = left + DipPxConversion.dip2px(2f)
            postInvalidate()
        } else {
            viewRect!!.left = 0f
            viewRect!!.right = 0f
            postInvalidate()
        }
    }
}
