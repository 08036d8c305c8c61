/*
 * Draws a text view's glyphs with a horizontal or vertical linear gradient, and can add an
 * animated band or image over the text. The colour setters store a ColorfulDecoration, and
 * refreshGradientShader asks it for a Shader sized to the current view, which onDraw puts on the
 * text paint. A TextDecoration brackets the text drawing. Its onDraw opens an offscreen layer
 * before the text is drawn, and its onDrawOver paints with SRC_ATOP so only pixels already covered
 * by text change, then restores the layer. Dynamic decorations keep requesting frames, and each
 * one stores its own start time between frames.
 */
package com.pelnoren.chunk.app.widget.textview.colorful

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.party.R
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * 具备变色功能的[android.widget.TextView]，支持水平方向和垂直方向变色。
 * 支持设置变色
 *
 */
class ColorfulTextView : BaseTextView {

    /**
     * The current gradient settings, or null when no gradient is set. refreshGradientShader turns
     * it into _textShader for the current size.
     */
    private var _colorfulDecoration: ColorfulDecoration? = null
    /**
     * Draw hook set by setDecoration or by the flash attributes. It is read once per onDraw.
     */
    private var _decoration: TextDecoration? = null
    /**
     * Shader built from _colorfulDecoration for the current width and height. It stays null while
     * the view has no size or no gradient is set.
     */
    private var _textShader: Shader? = null
    /**
     * Copied from the decoration each time the shader is rebuilt, so onDraw can read it without
     * asking the decoration.
     */
    private var _textShaderIgnoreDefaultColorAlpha = false

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so attributes are read exactly once, after the base
     * view is set up.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttrs(context, attrs)
    }

    /**
     * 定义变色的方向，以及各个变色文字的颜色，[ignoreTextDefaultColorAlpha]用于修复当显示变色效果时，
     * 被遮盖的文字部分变成其他颜色（流光效果），但是[@ColorInt]有一定的透明度时，和某些颜色叠加之后会产生<code>误差</code>，
     * 从而导致显示的颜色不准确的问题。用于定义时是否忽略[setTextColor]设置的透明度。<p/>
     * 默认情况下，将会按照顺序所指定的颜色平均分布。要自定义分布，可以使用[setPercentGradientColors]。
     */
    fun setGradientColors(@ColorfulOrientation orientation: Int, ignoreTextDefaultColorAlpha: Boolean, vararg colors: Int) {
        // With null text-size positions and no percent positions, the decoration spaces the
        // colours evenly at build time.
        setFixedGradientColors(orientation, ignoreTextDefaultColorAlpha, colors, null)
    }

    /**
     * 定义可以自定义百分比的渐变色。百分比数组的<b>长度</b>和百分比数组的<b>值</b>，必须和颜色数组一段一应。
     */
    fun setPercentGradientColors(@ColorfulOrientation orientation: Int, ignoreTextDefaultColorAlpha: Boolean, colors: IntArray?, percentPositions: FloatArray?) {
        // A null colour array clears the gradient. The refresh below then drops any existing
        // shader.
        _colorfulDecoration = colors?.let {
            var cols = colors
            var pcts = percentPositions
            // A single colour becomes a two-stop gradient of that colour at 0 and 1, which gives a
            // solid fill.
            if (cols.size < 2) {
                cols = intArrayOf(cols[0], cols[0])
                pcts = floatArrayOf(0F, 1F)
            }

            when (orientation) {
                ColorfulOrientation.VERTICAL -> VerticalColorfulDecoration(ignoreTextDefaultColorAlpha, cols, pcts, null)
                else -> HorizontalColorfulDecoration(ignoreTextDefaultColorAlpha, cols, pcts, null)
            }
        }
        // Rebuilds at once so a view that is already laid out shows the new colours without
        // waiting for a size change.
        refreshGradientShader()
    }

    /**
     * 定义可以指定单位宽度的渐变色，如果超出或不足单位宽度则进行适当的拉伸或压缩。
     * 当一个文本同时显示不同颜色的相同尺寸的色彩分割时，可以满足多个文本错位的需求。
     */
    fun setFixedGradientColors(@ColorfulOrientation orientation: Int, ignoreTextDefaultColorAlpha: Boolean, colors: IntArray?, textSizePositions: FloatArray?) {
        // Percent positions start as null here, so at build time the text-size positions, or else
        // even spacing, decide the stops.
        _colorfulDecoration = colors?.let {
            var cols = colors
            var pcts: FloatArray? = null
            var tsp = textSizePositions
            // For a single colour, the text-size positions are dropped and the fixed 0..1 stops
            // make the build use them directly.
            if (cols.size < 2) {
                cols = intArrayOf(cols[0], cols[0])
                pcts = floatArrayOf(0F, 1F)
                tsp = null
            }
            when (orientation) {
                ColorfulOrientation.VERTICAL -> VerticalColorfulDecoration(ignoreTextDefaultColorAlpha, cols, pcts, tsp)
                else -> HorizontalColorfulDecoration(ignoreTextDefaultColorAlpha, cols, pcts, tsp)
            }
        }
        // Without a size yet, the decoration returns null and the shader is built later in
        // onSizeChanged.
        refreshGradientShader()
    }

    /**
     * 自定义文本装饰器，通过[TextDecoration]可以绘制文本之前和之后的画面。
     */
    fun setDecoration(decoration: TextDecoration?) {
        // The check relies on equals, so an equal TextFlashDecoration with the same colour, width
        // and speed does not trigger a redraw. Passing null clears the decoration and redraws when
        // one was set.
        if (_decoration == null || _decoration != decoration) {
            _decoration = decoration
            postInvalidateOnAnimation()
        }
    }

    /**
     * The gradient runs from 0 to width or height, so it has to be rebuilt whenever the size
     * changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        refreshGradientShader()
    }

    /**
     * A null canvas is skipped before the base view draws anything.
     */
    override fun draw(c: Canvas?) {
        c ?: return
        super.draw(c)
    }

    /**
     * The order matters: decoration.onDraw opens a layer, the text is drawn into it with the
     * gradient shader, and onDrawOver paints the overlay and restores the layer. A dynamic
     * decoration then asks for the next animation frame, which keeps the animation running.
     */
    override fun onDraw(c: Canvas?) {
        c ?: return
        val decoration = _decoration
        val textColor = currentTextColor
        val savedTextColors = textColors
        var flag = false
        // When the decoration asks to ignore alpha, a translucent text colour is drawn at full
        // opacity for this frame. The whole ColorStateList is saved so every state's colour can be
        // put back afterwards.
        if (_textShaderIgnoreDefaultColorAlpha && getColorAlpha(textColor) != 255) {
            setTextColor(changeColorAlpha(1F, textColor))
            flag = true
        }
        // In the decorated path the shader is removed after drawing. In the plain path it is left
        // on the paint.
        if (decoration != null) {
            decoration.onDraw(c, this)
            paint.shader = _textShader
            super.onDraw(c)
            decoration.onDrawOver(c, this)
            paint.shader = null
            if (decoration.isDynamic()) {
                postInvalidateOnAnimation()
            }
        } else {
            paint.shader = _textShader
            super.onDraw(c)
        }
        // Restores the original colours only if they were replaced above.
        if (flag) {
            setTextColor(savedTextColors)
        }
    }

    /**
     * Reads the styleable attributes. Without a context, no attributes are read and the view stays
     * undecorated.
     */
    private fun initAttrs(context: Context?, attrs: AttributeSet?) {
        var colors = intArrayOf() // setGradientColor的起点颜色、中点颜色、终点颜色。
        var orientation = 0
        var decoration: TextDecoration? = null
        var array: TypedArray? = null
        // Colours that are not set add nothing to the array. For example, setting only color and
        // color3 yields a two-colour gradient.
        if (null != context) {
            array = context.obtainStyledAttributes(attrs, R.styleable.ColorfulTextView)
        }
        if (array != null) {
            orientation = array.getInteger(R.styleable.ColorfulTextView_colorfulTextView_orientation, 0)
            val textColor = currentTextColor
            // The start, middle and end colours are read from color3 down to color, so the colours
            // that are present are kept in that order.
            if (array.hasValue(R.styleable.ColorfulTextView_colorfulTextView_color3)) {
                val color = array.getColor(R.styleable.ColorfulTextView_colorfulTextView_color3, textColor)
                colors = colors.plus(color)
            }
            if (array.hasValue(R.styleable.ColorfulTextView_colorfulTextView_color2)) {
                val color = array.getColor(R.styleable.ColorfulTextView_colorfulTextView_color2, textColor)
                colors = colors.plus(color)
            }
            if (array.hasValue(R.styleable.ColorfulTextView_colorfulTextView_color)) {
                val color = array.getColor(R.styleable.ColorfulTextView_colorfulTextView_color, textColor)
                colors = colors.plus(color)
            }
            // The flash band needs all three attributes, and each one must be positive with a
            // non-zero alpha. The flashSeconds value is passed on as the millisPerPixel argument.
            if (array.hasValue(R.styleable.ColorfulTextView_colorfulTextView_flashColor) &&
                    array.hasValue(R.styleable.ColorfulTextView_colorfulTextView_flashWidth) &&
                    array.hasValue(R.styleable.ColorfulTextView_colorfulTextView_flashSeconds)) {
                val flashColor = array.getColor(R.styleable.ColorfulTextView_colorfulTextView_flashColor, 0)
                val flashWidth = array.getDimensionPixelSize(R.styleable.ColorfulTextView_colorfulTextView_flashWidth, 0)
                val flashSeconds = array.getInteger(R.styleable.ColorfulTextView_colorfulTextView_flashSeconds, 0).toLong()
                if (getColorAlpha(flashColor) > 0 && flashWidth > 0 && flashSeconds > 0) {
                    decoration = TextFlashDecoration(flashColor, flashWidth, flashSeconds)
                }
            }
            array.recycle()
        }

        // Attribute colours always use even spacing, and the text colour's alpha is kept.
        if (colors.isNotEmpty()) {
            setGradientColors(orientation, false, *colors)
        }

        decoration?.let { setDecoration(it) }
    }

    /**
     * Invalidates only when a shader was produced or an existing one was removed. That way
     * repeated calls with no size and no gradient cost nothing.
     */
    private fun refreshGradientShader() {
        var refresh = false
        val decoration = this._colorfulDecoration
        if (decoration != null) {
            // Passes the current width, height and text size, which are zero before the first
            // layout. Each decoration returns null in that case.
            val shader = decoration.buildTextShader(width, height, textSize)
            if (shader != null) {
                _textShader = shader
                refresh = true
                _textShaderIgnoreDefaultColorAlpha = decoration.ignoreTextDefaultColorAlpha()
            } else if (_textShader != null) {
                _textShader = null
                refresh = true
                _textShaderIgnoreDefaultColorAlpha = decoration.ignoreTextDefaultColorAlpha()
            }
        } else if (_textShader != null) {
            _textShader = null
            refresh = true
            _textShaderIgnoreDefaultColorAlpha = false
        }
        // postInvalidateOnAnimation lets this run from setters called on any thread.
        if (refresh) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * 修改颜色的透明度
     * @param scale 透明度百分比
     * @param rgb 原有颜色的RGB值
     */
    internal fun changeColorAlpha(scale:Float, rgb:Int):Int{
        // scale 0..1 maps onto 0..255 and replaces the top byte. For example, scale 0.5 gives
        // 127.5, which rounds to alpha 128, and the RGB bits are kept.
        val alpha = (scale*255f).roundToInt()
        return (rgb and 0x00ffffff) or (alpha shl 24)
    }

    /**
     * 获取颜色的透明度
     */
    private fun getColorAlpha(color: Int): Int {
        // The mask after the arithmetic shift keeps the result in 0..255. For example, 0x80FF0000
        // yields 128.
        return color.shr(24) and 0xFF
    }

    /**
     * 表示变色方向的取值。
     */
    @Suppress("unused")
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ColorfulOrientation {
        companion object {
            /** 表示水平方向变色。  */
            const val HORIZONTAL = 0
            /** 表示垂直方向变色。  */
            const val VERTICAL = 1
        }
    }

    /**
     * 根据颜色和位置为文本生成[Shader]的变色装饰基类。
     */
    abstract class ColorfulDecoration(internal val colors: IntArray,
                                      internal val percentPositions: FloatArray?,
                                      internal val textSizePositions: FloatArray?) {
        /**
         * 根据给定的[width]、[height]以及文字大小[textSize]为文本制定一个纯色或渐变色。
         */
        abstract fun buildTextShader(width: Int, height: Int, textSize: Float): Shader?

        /**
         * 指定绘制时是否忽略文本默认颜色的透明度，如果此值为[true]，绘制时文本颜色的alpha会临时设为0xFF。
         */
        abstract fun ignoreTextDefaultColorAlpha(): Boolean
    }

    /**
     * Vertical gradient from the view's top (y = 0) to its bottom (y = height). The stops come
     * from percent positions, or text-size positions, or even spacing, in that order of
     * preference.
     */
    class VerticalColorfulDecoration constructor(private val ignoreDefaultColorAlpha: Boolean, colors: IntArray, percentPositions: FloatArray?, textSizePositions: FloatArray?) : ColorfulDecoration(colors, percentPositions, textSizePositions) {

        override fun ignoreTextDefaultColorAlpha(): Boolean = ignoreDefaultColorAlpha

        override fun buildTextShader(width: Int, height: Int, textSize: Float): Shader? {
            return when {
                // No size yet, or no colours, means no shader, and refreshGradientShader then
                // clears the old one.
                width <= 0 || height <= 0 -> null
                colors.isEmpty() -> null
                // Percent positions are used as given only when there is exactly one per colour.
                // Otherwise the stops are computed here.
                percentPositions?.size != colors.size -> {
                    val tsp = textSizePositions
                    var cols = colors
                    var pcts: FloatArray? = null
                    // Text-size positions are cumulative offsets in units of the text size. Each
                    // step advances by the difference from the previous offset, and a step that
                    // goes backwards adds nothing. Colours repeat until the running offset reaches
                    // the height.
                    if (tsp != null && tsp.size == colors.size && textSize > 0F) {
                        val list1 = mutableListOf<Int>()
                        val list2 = mutableListOf<Float>()

                        var temp = 0F
                        var tp = 0F
                        var i = 0
                        while (temp < height) {
                            // Example: offsets [1, 2], text size 20 and height 50 give stops 0.4,
                            // 0.8, 0.8 and 1.2. The wrap from 2 back to 1 adds 0, and the last
                            // stop goes past 1.
                            temp += (tsp[i] - tp).run {
                                if (this < 0) {
                                    0F
                                } else this
                            } * textSize
                            tp = tsp[i]
                            list1 += cols[i]
                            list2 += temp / height

                            // 颜色用完后从头循环，直到覆盖整个高度
                            if (++i >= colors.size) {
                                i = 0
                            }
                        }

                        cols = list1.toIntArray()
                        pcts = list2.toFloatArray()
                    }
                    // Reached when no text-size stops were built, so the original colours are
                    // spaced evenly.
                    if (pcts == null) {
                        // Even spacing: stop i is i/(n-1) and the last stop is pinned to 1. Example: 3
                        // colours give 0, 0.5 and 1.
                        val percent = 1F / (colors.size - 1)
                        pcts = FloatArray(colors.size) { index: Int ->
                            when (index) {
                                colors.size - 1 -> 1F
                                else -> percent * index
                            }
                        }
                    }
                    // cols and pcts have the same length here, because both lists gain one entry
                    // per loop pass.
                    LinearGradient(0F, 0F, 0F, height.toFloat(), cols, pcts, Shader.TileMode.CLAMP)
                }
                else -> LinearGradient(0F, 0F, 0F, height.toFloat(), colors, percentPositions, Shader.TileMode.CLAMP)
            }
        }

        /**
         * Compares colours and both position arrays by content. The ignore-alpha flag is not part
         * of equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as VerticalColorfulDecoration

            if (!colors.contentEquals(other.colors)) return false
            if (percentPositions != null) {
                if (other.percentPositions == null) return false
                if (!percentPositions.contentEquals(other.percentPositions)) return false
            } else if (other.percentPositions != null) return false
            if (textSizePositions != null) {
                if (other.textSizePositions == null) return false
                if (!textSizePositions.contentEquals(other.textSizePositions)) return false
            } else if (other.textSizePositions != null) return false

            return true
        }

        /**
         * Uses the same fields as equals, so equal decorations hash alike.
         */
        override fun hashCode(): Int {
            var result = colors.contentHashCode()
            result = 31 * result + (percentPositions?.contentHashCode() ?: 0)
            result = 31 * result + (textSizePositions?.contentHashCode() ?: 0)
            return result
        }
    }

    /**
     * Horizontal counterpart of VerticalColorfulDecoration. The gradient runs from x = 0 to x =
     * width, and the loop fills the width instead of the height.
     */
    class HorizontalColorfulDecoration constructor(private val ignoreDefaultColorAlpha: Boolean, colors: IntArray, percentPositions: FloatArray?, textSizePositions: FloatArray?) : ColorfulDecoration(colors, percentPositions, textSizePositions) {

        override fun ignoreTextDefaultColorAlpha(): Boolean = ignoreDefaultColorAlpha

        override fun buildTextShader(width: Int, height: Int, textSize: Float): Shader? {
            return when {
                width <= 0 || height <= 0 -> null
                colors.isEmpty() -> null
                // The same rules for choosing stops as in the vertical build apply, with width in
                // place of height.
                percentPositions?.size != colors.size -> {
                    val tsp = textSizePositions
                    var cols = colors
                    var pcts: FloatArray? = null
                    if (tsp != null && tsp.size == colors.size && textSize > 0F) {
                        val list1 = mutableListOf<Int>()
                        val list2 = mutableListOf<Float>()

                        var temp = 0F
                        var tp = 0F
                        var i = 0
                        while (temp < width) {
                            temp += (tsp[i] - tp).run {
                                if (this < 0) {
                                    0F
                                } else this
                            } * textSize
                            tp = tsp[i]
                            list1 += cols[i]
                            list2 += temp / width

                            // 颜色用完后从头循环，直到覆盖整个宽度
                            if (++i >= colors.size) {
                                i = 0
                            }
                        }

                        cols = list1.toIntArray()
                        pcts = list2.toFloatArray()
                    }
                    if (pcts == null) {
                        val percent = 1F / (colors.size - 1)
                        pcts = FloatArray(colors.size) { index: Int ->
                            when (index) {
                                colors.size - 1 -> 1F
                                else -> percent * index
                            }
                        }
                    }
                    // The gradient line lies along the top edge and spans the full width. Under
                    // CLAMP, every row repeats it.
                    LinearGradient(0F, 0F, width.toFloat(), 0F, cols, pcts, Shader.TileMode.CLAMP)
                }
                else -> LinearGradient(0F, 0F, width.toFloat(), 0F, colors, percentPositions, Shader.TileMode.CLAMP)
            }
        }

        /**
         * Content-based, like the vertical version. The orientation is separated by the class
         * check above.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as HorizontalColorfulDecoration

            if (!colors.contentEquals(other.colors)) return false
            if (percentPositions != null) {
                if (other.percentPositions == null) return false
                if (!percentPositions.contentEquals(other.percentPositions)) return false
            } else if (other.percentPositions != null) return false
            if (textSizePositions != null) {
                if (other.textSizePositions == null) return false
                if (!textSizePositions.contentEquals(other.textSizePositions)) return false
            } else if (other.textSizePositions != null) return false

            return true
        }

        /**
         * Combines the same three arrays that equals compares.
         */
        override fun hashCode(): Int {
            var result = colors.contentHashCode()
            result = 31 * result + (percentPositions?.contentHashCode() ?: 0)
            result = 31 * result + (textSizePositions?.contentHashCode() ?: 0)
            return result
        }
    }
    /**
     * 文本装饰器，支持在文本内容绘制之前或之后指定一个装饰画面。
     */
    interface TextDecoration {

        /** 指定画面是否需要持续更新。返回true时，视图会在每次绘制后请求下一帧重绘。  */
        fun isDynamic(): Boolean

        /** 在[canvas]绘制文本画面之前对[canvas]进行操作。  */
        fun onDraw(canvas: Canvas, parent: View)

        /** 在[canvas]绘制文本画面之后对[canvas]进行操作。  */
        fun onDrawOver(canvas: Canvas, parent: View)

    }

    /**
     * 根据给定的颜色，实现一个在文本上循环局部移动的效果。
     */
    class TextFlashDecoration constructor(private val color: Int,
                                          private val width: Int,
                                          private val millisPerPixel: Long) : TextDecoration {

        /**
         * Shared by both phases: onDraw uses it for the layer, and onDrawOver uses it for the band
         * with SRC_ATOP.
         */
        private val mPaint by lazy {
            Paint()
        }
        private val mXfermode by lazy {
            PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        }
        /**
         * The band is `width` pixels wide. It fades in from transparent over the first 30%, stays
         * solid to 70%, and fades out to transparent at the edge. Under CLAMP, everything outside
         * the band stays transparent.
         */
        private val mShader by lazy {
            LinearGradient(0F, 0F, width.toFloat(), 0F,
                         intArrayOf(0x00000000, color, color, 0x00000000),
                         floatArrayOf(0F, 0.3F, 0.7F, 1F), Shader.TileMode.CLAMP)
        }
        private var startTimeMillis = 0L
        private var mSavedLayerId = 0

        override fun isDynamic(): Boolean = true

        override fun onDrawOver(canvas: Canvas, parent: View) {
            // 移动已经实现渐变的光带画面
            mPaint.xfermode = mXfermode
            // The first frame records the start time and draws at offset 0. Later frames move one
            // pixel every millisPerPixel ms and wrap after the view's width. For example, width
            // 200 and 10 ms per pixel give a 2000 ms cycle, and 2500 ms elapsed gives an offset of
            // 50 px.
            val transLeft = when (startTimeMillis) {
                0L -> {
                    startTimeMillis = System.currentTimeMillis()
                    0F
                }
                else -> {
                    val duration = (System.currentTimeMillis() - startTimeMillis) % (parent.width * millisPerPixel)
                    duration.toFloat() / millisPerPixel
                }
            }
            // Translating the canvas moves the shader with the rect, so the band slides while the
            // rect still covers the text. restoreToCount also undoes this translation.
            canvas.translate(transLeft, 0F)
            canvas.drawRect(0F, 0F, parent.width.toFloat(), parent.height.toFloat(), mPaint)
            // 退出最后一层图层，绘制光带画面到文本画面上
            canvas.restoreToCount(mSavedLayerId)
        }

        /**
         * Must run before onDrawOver, which restores to the layer id saved here. Between the two
         * calls, the text is drawn into this layer.
         */
        override fun onDraw(canvas: Canvas, parent: View) {
            // 创建一层新的图层，用于绘制文本画面之后的渐变色光带
            mPaint.shader = mShader
            mPaint.xfermode = null
            mSavedLayerId = canvas.saveLayer(0F, 0F, parent.width.toFloat(), parent.height.toFloat(), mPaint)
        }

        /**
         * isDynamic is always true, so only the colour, band width and speed decide equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TextFlashDecoration

            if (color != other.color) return false
            if (width != other.width) return false
            if (millisPerPixel != other.millisPerPixel) return false
            if (isDynamic() != other.isDynamic()) return false

            return true
        }

        /**
         * Matches equals, since the constant isDynamic adds nothing.
         */
        override fun hashCode(): Int {
            var result = color
            result = 31 * result + width
            result = 31 * result + millisPerPixel.hashCode()
            return result
        }
    }

    /**
     * Sweeps a bitmap across the text from fully off the left edge to past the right edge, then
     * waits until the cycle ends. The bitmap is rescaled to the view's height.
     */
    class DrawableFlashDecoration constructor(private var bitmap: Bitmap, private val millisPerPixel: Long, private val minDuration: Long) : TextDecoration {
        constructor(drawable: Drawable, millisPerPixel: Long, minDuration: Long) : this(drawable.toBitmap(), millisPerPixel, minDuration)

        private val mPaint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG)
        }
        private val mXfermode by lazy {
            PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        }
        /**
         * Rebuilt whenever onDraw rescales the bitmap. mWidth and mHeight always describe the
         * bitmap currently held.
         */
        private var mShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        private var mWidth = bitmap.width
        private var mHeight = bitmap.height
        /**
         * Taken from the original bitmap and never updated, so every rescale keeps the first
         * aspect ratio.
         */
        private val bitmapRatio = bitmap.width.toFloat() / bitmap.height
        private var startTimeMillis = 0L
        private var mSavedLayerId = 0
        private var durationByParentWidth = 0L
        private var mParentWidth = 0

        init {
            mPaint.shader = mShader
        }

        override fun isDynamic(): Boolean = true

        override fun onDrawOver(canvas: Canvas, parent: View) {
            // 移动图片光带画面
            mPaint.xfermode = mXfermode
            // The first frame starts with the image just off the left edge, at offset -mWidth.
            val transLeft = when (startTimeMillis) {
                0L -> {
                    startTimeMillis = System.currentTimeMillis()
                    -mWidth.toFloat()
                }
                else -> {
                    val duration = System.currentTimeMillis() - startTimeMillis
                    // The cycle lasts at least minDuration, and at least the time needed to cross
                    // the view plus the image's own width.
                    val durationGreaterThanMinDuration = minDuration.coerceAtLeast(durationByParentWidth)
                    val durationMod = duration % durationGreaterThanMinDuration
                    // Advancing the start by one cycle keeps the elapsed time from growing without
                    // limit. The modulo already gives the offset within the cycle.
                    if (duration > durationGreaterThanMinDuration) {
                        startTimeMillis += durationGreaterThanMinDuration
                    }
                    durationMod.toFloat() / millisPerPixel - mWidth
                }
            }
            // Example: view 300, image 100, 5 ms per pixel and minDuration 3000 give a 3000 ms
            // cycle. At 1000 ms the offset is 100. At 2500 ms it is 400, so nothing is drawn until
            // the cycle restarts.
            if (transLeft < parent.width) {
                canvas.translate(transLeft, 0F)
                // The rect is as wide as the bitmap scaled to the view's height, so the whole
                // image is painted.
                canvas.drawRect(0F, 0F, parent.height.toFloat() * bitmapRatio, parent.height.toFloat(), mPaint)
            }
            // 退出最后一层图层，绘制光带画面到文本画面上
            canvas.restoreToCount(mSavedLayerId)
        }

        override fun onDraw(canvas: Canvas, parent: View) {
            // Rescales only when the height has changed and the bitmap is still usable, so this
            // normally runs once per size. For example, a 40x20 bitmap and a 30-pixel view give a
            // 60x30 bitmap.
            if (parent.height > 0 && parent.height != mHeight && !bitmap.isRecycled) {
                try {
                    val ratio = parent.height.toFloat() / mHeight
                    val matrix = Matrix().apply {
                        postScale(ratio, ratio)
                    }
                    val newWidth = (parent.height * bitmapRatio).toInt()
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, parent.height, true)
                    mWidth = newWidth
                    mHeight = parent.height
                    mShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    mPaint.shader = mShader
                } catch (e: Exception) {
                    LogUtil.e("DrawableFlashDecoration", e.message ?: "unknown exception.")
                }
            }
            // The crossing time is recomputed only when the width changes. It is based on mWidth
            // after any rescale above.
            if (parent.width != mParentWidth) {
                mParentWidth = parent.width
                durationByParentWidth = (parent.width + mWidth) * millisPerPixel
            }
            // 创建一层新的图层，用于在文本画面之后绘制图片光带
            mPaint.xfermode = null
            mSavedLayerId = canvas.saveLayer(0F, 0F, parent.width.toFloat(), parent.height.toFloat(), mPaint)
        }
    }

    /**
     * Slides an image wider than the view from right-aligned to left-aligned, then holds it until
     * the cycle ends and starts again. Drawing and layer handling follow DrawableFlashDecoration.
     */
    class DrawableTextMongoliaDecoration constructor(private var bitmap: Bitmap, private val millisPerPixel: Long, private val minDuration: Long) : TextDecoration {
        constructor(drawable: Drawable, millisPerPixel: Long, minDuration: Long) : this(drawable.toBitmap(), millisPerPixel, minDuration)

        private val mPaint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG)
        }
        private val mXfermode by lazy {
            PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        }
        private var mShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        private var mWidth = bitmap.width
        private var mHeight = bitmap.height
        private val bitmapRatio = bitmap.width.toFloat() / bitmap.height
        private var startTimeMillis = 0L
        private var mSavedLayerId = 0
        private var durationByParentWidth = 0L
        private var mParentWidth = 0

        init {
            mPaint.shader = mShader
        }

        override fun isDynamic(): Boolean = true

        override fun onDrawOver(canvas: Canvas, parent: View) {
            // 移动图片画面
            if(parent.width <= mWidth){
                // This branch runs only when the image is at least as wide as the view. Otherwise
                // the text is shown unchanged, but the layer is still restored below.
                mPaint.xfermode = mXfermode
                // The starting offset aligns the image's right edge with the view's right edge.
                // For example, a 200 px view and a 300 px image start at -100.
                var transLeft = (parent.width - mWidth).toFloat()
                when (startTimeMillis) {
                    0L -> {
                        startTimeMillis = System.currentTimeMillis()
                    }
                    else -> {
                        val duration = System.currentTimeMillis() - startTimeMillis
                        val durationGreaterThanMinDuration = minDuration.coerceAtLeast(durationByParentWidth)
                        // The cycle is at least the time needed to slide the overhang, |view -
                        // image| × millisPerPixel, and at least minDuration.
                        val durationMod = duration % durationGreaterThanMinDuration
                        if (duration > durationGreaterThanMinDuration) {
                            startTimeMillis += durationGreaterThanMinDuration
                        }
                        transLeft += (durationMod.toFloat() / millisPerPixel)
                        // The cap holds the image left-aligned for the rest of the cycle. For
                        // example, at 10 ms per pixel the -100 start reaches 0 after 1000 ms, and
                        // with minDuration 2000 it waits there for another 1000 ms.
                        transLeft = transLeft.coerceAtMost(0F)
                    }
                }

                // The shader moves with the translated rect. Under SRC_ATOP, only the text pixels
                // take the image.
                canvas.translate(transLeft, 0F)
                canvas.drawRect(0F, 0F, parent.height.toFloat() * bitmapRatio, parent.height.toFloat(), mPaint)
            }
            // 退出最后一层图层，绘制图片画面到文本画面上
            canvas.restoreToCount(mSavedLayerId)
        }

        /**
         * Rescales the bitmap to the view's height in the same way as the flash decoration, then
         * opens the layer that onDrawOver restores.
         */
        override fun onDraw(canvas: Canvas, parent: View) {
            if (parent.height > 0 && parent.height != mHeight && !bitmap.isRecycled) {
                try {
                    val ratio = parent.height.toFloat() / mHeight
                    val matrix = Matrix().apply {
                        postScale(ratio, ratio)
                    }
                    val newWidth = (parent.height * bitmapRatio).toInt()
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, parent.height, true)
                    mWidth = newWidth
                    mHeight = parent.height
                    mShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    mPaint.shader = mShader
                } catch (e: Exception) {
                    LogUtil.e("DrawableFlashDecoration", e.message ?: "unknown exception.")
                }
            }
            if (parent.width != mParentWidth) {
                mParentWidth = parent.width
                // The absolute value keeps the period positive whichever of the two widths is
                // larger. It is rounded to whole milliseconds.
                durationByParentWidth = ((mParentWidth - mWidth).toFloat() * millisPerPixel).roundToLong().absoluteValue
            }
            // 创建一层新的图层，用于在文本画面之后绘制图片
            mPaint.xfermode = null
            // Opened on every frame and closed by onDrawOver, so each pair of calls stays
            // balanced.
            mSavedLayerId = canvas.saveLayer(0F, 0F, parent.width.toFloat(), parent.height.toFloat(), mPaint)
        }
    }
}
