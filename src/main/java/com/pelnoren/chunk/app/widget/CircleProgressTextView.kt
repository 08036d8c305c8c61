/*
 * Draws a progress ring made of a full background circle, a progress arc that starts at the top
 * and runs clockwise, and an optional percentage in the centre. Progress values from XML or the
 * setters become a target angle, pendingDegree, in translateLocalVariable. onDraw moves the drawn
 * angle, currentDegree, toward that target and posts another draw until the two match. onMeasure
 * squares the view and onLayout works out the centre and radius that onDraw uses. One Paint is
 * shared by every stroke and the text, so each drawing step sets the colour and style it needs.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.pelnoren.party.R

class CircleProgressTextView : View {
    constructor(context: Context?) : super(context) {
        initAttr(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAttr(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttr(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {

        initAttr(context, attrs)
    }



    // 进度最大值
    private var showProgressMax = 360

    // 当前进度
    private var showProgress = 0

    // 进度圈和背景宽度
    private var progressWidth = 10f

    // 进度背景颜色
    private var progressBackgroundColor: Int = 0

    // 进度颜色
    private var progressColor: Int = 0

    // 进度文字颜色
    private var progressTextColor: Int = 0

    // 是否显示进度文字
    private var showProgressText = true

    // 进度文字大小
    private var progressTextSize = 12

    // 是否带有动画
    private var animateProgressUpdated = true

    private val intervalDegree = 1// 实现动画间隔度数

    /**
     * Attributes are read by styleable index, and only when both context and attrs are non-null.
     * Otherwise the field defaults stay, which leaves all three colours at 0 and the text size at
     * 12 raw pixels. translateLocalVariable runs before recycle, so progress set in XML becomes
     * the target angle.
     */
    private fun initAttr(context: Context?, attrs: AttributeSet?) {
        if (context != null && attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressTextView)

            showProgressMax = array.getInteger(1, showProgressMax)
            showProgress = array.getInteger(2, showProgress)
            progressWidth = array.getDimensionPixelSize(5, progressWidth.toInt()).toFloat()
            progressBackgroundColor =
                array.getColor(3, progressBackgroundColor)
            progressColor = array.getColor(4, progressColor)
            progressTextColor = array.getColor(7, progressTextColor)
            progressTextSize = array.getDimensionPixelSize(8, progressTextSize)
            showProgressText = array.getBoolean(6, showProgressText)
            animateProgressUpdated = array.getBoolean(0, true)

            translateLocalVariable()
            array.recycle()
        }

        mPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var _widthMeasureSpec = widthMeasureSpec
        var _heightMeasureSpec = heightMeasureSpec
        val widthMode = MeasureSpec.getMode(_widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(_heightMeasureSpec)
        // 宽或高为固定值时，强制宽高相等
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            val widthSize = MeasureSpec.getSize(_widthMeasureSpec)
            val heightSize = MeasureSpec.getSize(_heightMeasureSpec)
            // 当width 和 height 都大于0的时候，取最小值，否则取最大值
            val size = if (widthSize > 0 && heightSize > 0) Math.min(widthSize, heightSize) else Math.max(widthSize, heightSize)
            // Example: an EXACTLY width of 200 with a height of 300 gives 200x200. A width of 200
            // with a height of 0 also gives 200x200. Both specs become EXACTLY, which overrides
            // the parent's other mode.
            _widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            _heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        }
        super.onMeasure(_widthMeasureSpec, _heightMeasureSpec)
    }

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private val start = -90f
    private val max = 360f

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val viewWidth = right - left - paddingEnd - paddingStart // 要减掉padding
        val viewHeight = bottom - top - paddingBottom - paddingTop // 要减掉padding
        // A band of 2*progressWidth is kept on every side for the stroke. With 100x100 content and
        // progressWidth 10, radius is 30 and the centre sits 50 in from the start and top padding.
        // The centre is measured from the start and top, so a non-square content area puts the
        // ring at its top-start.
        radius = Math.min(viewHeight, viewWidth) / 2f - 2 * progressWidth
        centerX = paddingStart + radius + 2 * progressWidth
        centerY = paddingTop + radius + 2 * progressWidth
    }

    private var currentDegree = 0// 当前圆环度数
    private var pendingDegree = 0// 目标度数

    override fun onDraw(canvas: Canvas?) {

        super.onDraw(canvas)
        if (canvas == null) return

        // 脏矩形绘制
        canvas.saveLayer(
            centerX - radius - 2 * progressWidth,
            centerY - radius - 2 * progressWidth,
            centerX + radius + 2 * progressWidth,
            centerY + radius + 2 * progressWidth,
            mPaint
        )

        //画出背景圆圈；
        mPaint.color = progressBackgroundColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = progressWidth
        // The oval is inset to radius+progressWidth and the stroke is centred on it. The ring
        // therefore covers radius+progressWidth/2 to radius+1.5*progressWidth from the centre,
        // inside the band kept by onLayout.
        canvas.drawArc(
            centerX - radius - progressWidth,
            centerY - radius - progressWidth,
            centerX + radius + progressWidth,
            centerY + radius + progressWidth,
            start,
            max,
            false,
            mPaint
        )
        // With animation on and a gap of more than one degree, the drawn angle moves one degree
        // per frame toward the target. A smaller gap, or animation off, snaps straight to the
        // target. Example: going from 0 to 90 takes 89 single steps and then a snap.
        if(animateProgressUpdated && Math.abs(pendingDegree - currentDegree)>1){
            if(currentDegree>pendingDegree){
                currentDegree -= intervalDegree
            }else if(currentDegree < pendingDegree){
                currentDegree += intervalDegree
            }
        }else{
            currentDegree = pendingDegree
        }

        mPaint.color = progressColor
        canvas.drawArc(
            centerX - radius - progressWidth,
            centerY - radius - progressWidth,
            centerX + radius + progressWidth,
            centerY + radius + progressWidth,
            start,
            currentDegree.toFloat(),
            false,
            mPaint
        )
        if (showProgressText) {
            // The percentage comes from the drawn angle, so it counts along with the animation. An
            // angle of 90 gives 90*100/360 = 25, truncated toward zero.
            val progressText = String.format("%d%%", (currentDegree * 100 / max).toInt())
            mPaint.color = progressTextColor
            mPaint.textSize = progressTextSize.toFloat()
            mPaint.isFakeBoldText = false
            mPaint.style = Paint.Style.FILL

            // 文字居中显示
            val textWidth = mPaint.measureText(progressText)
            // The text is centred horizontally by its measured width. The baseline is moved down
            // by half the text size and up by however much the font's ascent-to-descent span
            // exceeds the text size.
            canvas.drawText(
                progressText,
                centerX - textWidth / 2,
                centerY + progressTextSize / 2 - (mPaint.descent() - mPaint.ascent() - progressTextSize),
                mPaint
            )

        }
        canvas.restore()


        // This call keeps the animation running, since each frame that has not reached the target
        // asks for another draw.
        if(currentDegree != pendingDegree){
            postInvalidate()
        }
    }

    /**
     * Progress is mapped to degrees with float division: 50 of a max of 200 gives 50*360/200 = 90.
     * A redraw is requested only when the target differs from the drawn angle, and onDraw does the
     * stepping.
     */
    private fun translateLocalVariable() {
        pendingDegree = (showProgress * max / showProgressMax).toInt()
        if(pendingDegree != currentDegree) invalidate()
    }

    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Each setter returns early when nothing changes. Otherwise it recomputes the target angle,
     * which starts the animated redraw.
     */
    fun setProgress(progress: Int) {
        if (showProgress == progress) return
        showProgress = progress
        translateLocalVariable()
    }

    fun setProgressMax(progress: Int,max: Int) {
        if (showProgress == progress && max == showProgressMax) return
        showProgress = progress
        showProgressMax = max
        translateLocalVariable()
    }

    fun setMax(max: Int){
        if(showProgressMax == max) return
        showProgressMax = max
        translateLocalVariable()
    }
}
