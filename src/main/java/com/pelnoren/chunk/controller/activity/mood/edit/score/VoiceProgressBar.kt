/*
 * Draws a horizontal progress bar as a rounded background with a gradient-filled rounded bar over
 * it, clipped to a rounded outline. Colors, corner radius, max and starting progress come from XML
 * attributes at construction. Each progress change recomputes the bar's right edge and gradient,
 * then redraws. onLayout supplies the view width this calculation needs, so progress set before
 * the first layout gives a zero-width bar until layout recalculates it.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.score

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.content.ContextCompat
import com.pelnoren.party.R

/**
 *@param context
 *@param attrs 定义了进度条的初始化等操作
 */
class VoiceProgressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) :
        View(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * 矩形圆角度数
     */
    internal var rectangleRadius: Float = 0f
    /**
     * 第一段进度起始颜色
     */
    private var rectangleFirstProgressStartColor: Int
    /**
     * 第一段进度结束颜色
     */
    private var rectangleFirstProgressEndColor: Int
    /**
     * 进度条背景
     */
    private var rectangleProgressBackground: Int
    /**
     * 默认颜色
     */
    private var defaultColor = 0

    /**
     * 视图区域
     */
    private var viewRect: RectF? = null
    /**
     * The filled part of the bar; its left stays at 0 except briefly while drawing, and its right
     * is derived from progress.
     */
    private var progressRect: RectF? = null
    /**
     * 画笔
     */
    private var paint: Paint? = null
    /**
     * 进度条最大值
     */
    var max: Int
    /**
     * 进度条当前进度
     */
    var progress: Int = 0
        set(value) {
            // Assigning the current value again skips the recalculation and the redraw.
            if (field != value) {
                field = value
                calculateProgress()
                invalidate()
            }
        }
    /**
     * 控制渐变颜色过度
     */
    private var progressGradient: LinearGradient? = null

    init {
        rectangleFirstProgressStartColor = -1
        rectangleFirstProgressEndColor = -1
        rectangleProgressBackground = -1
        max = 100
        initAttr(context, attrs)
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs   自定义属性
     */
    private fun initAttr(context: Context?, attrs: AttributeSet?) {
        if (context == null) {
            return
        }
        defaultColor = ContextCompat.getColor(context, R.color.transparent)
        rectangleFirstProgressStartColor = defaultColor
        rectangleFirstProgressEndColor = defaultColor
        rectangleProgressBackground = defaultColor
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceProgressBar)
            // Attributes are read by position in the VoiceProgressBar styleable array, so these
            // indices must follow its attribute order.
            rectangleRadius = typedArray?.getDimension(4, 0f) ?: 0f
            rectangleFirstProgressStartColor = typedArray?.getColor(5, defaultColor)
                    ?: defaultColor
            rectangleFirstProgressEndColor = typedArray?.getColor(2, defaultColor) ?: defaultColor
            rectangleProgressBackground = typedArray?.getColor(1, defaultColor) ?: defaultColor
            max = typedArray?.getInt(3, 100) ?: 100
            // This goes through the setter, but progressRect is still null here, so
            // calculateProgress returns before using the new value.
            progress = typedArray?.getInt(0, 0) ?: 0
            typedArray?.recycle()
        }
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.style = Paint.Style.FILL_AND_STROKE
        viewRect = RectF(0f, 0f, 0f, 0f)
        progressRect = RectF(0f, 0f, 0f, 0f)
        // Width is still zero before layout, so the bar's right edge starts at 0.
        calculateProgress()
    }


    /**
     * 计算进度
     */
    private fun calculateProgress() {
        // A zero max is replaced with 100 so the division below never divides by zero; the change
        // persists in max.
        if (max == 0) {
            max = 100
        }
        if (progressRect == null) {
            return
        }
        // Example: a view 200 px wide with max 100 and progress 30 gives right = 200 / 100 * 30 =
        // 60.
        progressRect!!.right = (viewRect!!.right - viewRect!!.left) / max * progress
        // The gradient runs along the filled part only, from the start color at the left to the
        // end color at its right edge.
        progressGradient = LinearGradient(progressRect!!.left,
                progressRect!!.bottom,
                progressRect!!.right,
                progressRect!!.bottom,
                rectangleFirstProgressStartColor,
                rectangleFirstProgressEndColor,
                Shader.TileMode.MIRROR)
    }

    /**
     * 设置图形位置\大小
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Sizes are updated only when the bounds changed, and the outline and clipping are
        // installed at the same time.
        if (changed) {
            if (viewRect != null) viewRect!!.right = (right - left).toFloat()
            if (viewRect != null) viewRect!!.bottom = (bottom - top).toFloat()
            if (progressRect != null) progressRect!!.bottom = (bottom - top).toFloat()
            calculateProgress()
            // Rounds the whole view's corners with the same radius, so clipToOutline trims
            // anything drawn past them.
            setOutlineProvider(object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline?) {
                    outline?.setRoundRect(0, 0, right - left, bottom - top, rectangleRadius)
                }
            })
            setClipToOutline(true)
        }
    }

    /**
     * 绘制画板
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        try {
            // 把当前画布的状态进行保存，然后在这个方法的最后进行恢复,类似于分层
            val layerId = canvas?.save()
            //开始绘制
            if (paint != null && viewRect != null) {
                //保存画笔当前的颜色
                val color = paint!!.color
                //设置为空，否则之前的颜色还有残留
                paint!!.shader = null
                //绘制最底部的进度条
                paint!!.color = rectangleProgressBackground
                canvas?.drawRoundRect(viewRect!!, rectangleRadius, rectangleRadius, paint!!)

                // Puts back the color saved before the background pass, while the gradient shader
                // supplies the fill.
                paint!!.shader = progressGradient
                paint!!.color = color
                // A bar shorter than two radii is widened leftward to exactly two radii so its
                // corners keep their full radius. For example, radius 10 and right 12 give left
                // -8, a 20 px wide shape whose part left of the view edge falls outside the view;
                // left is then reset to 0.
                if (progressRect!!.right < rectangleRadius * 2) {
                    //对于进度条的位置进行判定，如果进度长度小于两倍圆角半径则把左边界向左移出
                    progressRect!!.left = progressRect!!.right - rectangleRadius * 2
                    canvas?.drawRoundRect(progressRect!!, rectangleRadius, rectangleRadius, paint!!)
                    progressRect!!.left = 0f
                } else {
                    canvas?.drawRoundRect(progressRect!!, rectangleRadius, rectangleRadius, paint!!)
                }
                // Returns the canvas to the state saved at the start of this draw.
                if (layerId != null) {
                    canvas?.restoreToCount(layerId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
