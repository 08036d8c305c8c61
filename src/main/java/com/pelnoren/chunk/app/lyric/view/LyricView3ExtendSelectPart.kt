/*
 * Lets the user mark a contiguous run of lyric sentences by dragging two horizontal lines over the
 * lyric view, and highlights the text between them. Line positions are kept in content
 * coordinates: they are derived from the sentence delegates' top and bottom that arrive on
 * relayout, and a drag changes them by pixels. Dragging clamps the line to the view, keeps a
 * minimum gap by pushing the other line, and near the edges starts a Scroller-timed auto scroll
 * that moves the content together with the line. On release the pixel positions are turned back
 * into sentence indices and reported to the listener, and the lines then snap to sentence edges.
 * Drawing splits partly selected text with clip rects, then paints the lines and their pill
 * indicators on top.
 */
package com.pelnoren.chunk.app.lyric.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import com.pelnoren.party.R
import kotlin.math.roundToInt

class LyricView3ExtendSelectPart : LyricView3 {

    /**
     * Auto-scroll direction while a line is dragged into an edge zone: UP scrolls the content by a
     * negative amount, DOWN by a positive one, and NONE means the Scroller clock is not driving
     * anything.
     */
    private companion object {
        const val AUTO_SCROLL_STATE_NONE = 0
        const val AUTO_SCROLL_STATE_UP = 1
        const val AUTO_SCROLL_STATE_DOWN = 2
    }

    /**
     * Receives inclusive indices into the sentence array, already clamped to the array with start
     * not greater than end; it is called only after a drag on one of the lines ends.
     */
    interface SelectPartListener {
        fun onPartSelected(startIndex: Int, endIndex: Int)
    }

    /**
     * Stays null unless set by the caller; when null, a finished drag still updates the indices
     * but reports nothing.
     */
    var selectPartListener: SelectPartListener? = null

    /**
     * 选择区域起始行索引
     */
    private var mSelectingStartIndex: Int = -1
    /**
     * 选择区域结束行索引
     */
    private var mSelectingEndIndex: Int = -1
    /**
     * 等待选择完行布局再进行跳转
     */
    private var mWaitingScrollToStartIndex: Boolean = false
    /**
     * 绘制选择区域时的歌词数组
     */
    private var mSentences: Array<SentenceDelegate>? = null

    /**
     * 选择区域指示线高度
     */
    private var mSelectPartLineHeight: Int = 0
    /**
     * 选择区域指示线最小粒度
     */
    private var mSelectPartLineMinPadding: Int = 0
    /**
     * 选择区域线touch扩展像素大小
     */
    private var mSelectPartLineTouchExtra: Int = 0
    /**
     * 选择区域两侧留出一定范围可点击区域
     */
    private var mSelectPartLineTouchRangePadding: Int = 0
    /**
     * 选择区域文案指示器宽度
     */
    private var mSelectPartIndicatorWidth = 0
        set(value) {
            // Keeping the half width in step here means a change made through the setter is never
            // missing from the half-width field.
            field = value
            mSelectPartIndicatorHalfWidth = value / 2f
        }
    /**
     * 选择区域文案指示器高度
     */
    private var mSelectPartIndicatorHeight = 0
        set(value) {
            // The half height is used both for the pill's vertical extent and as its corner
            // radius, which makes the ends fully round.
            field = value
            mSelectPartIndicatorHalfHeight = value / 2f
        }
    /**
     * 选择区域文案指示器半径
     */
    private var mSelectPartIndicatorHalfWidth = 0f
    private var mSelectPartIndicatorHalfHeight = 0f
    /**
     * 选择区域文案指示器颜色
     */
    private var mSelectPartIndicatorColor: Int = 0
    /**
     * 选择区域文案指示器字号
     */
    private var mSelectPartIndicatorTextSize: Int = 0
    /**
     * Added to the indicator's centre Y to get the text baseline; computed from the text paint in
     * updateSeletcPartPaintParams.
     */
    private var mSelectPartIndicatorTextDrawYOffset: Float = 0f
    /**
     * 指示器文案
     */
    private var mSelectPartIndicatorStartText: String? = null
    private var mSelectPartIndicatorEndText: String? = null
    /**
     * 选择区域指示文本颜色
     */
    private var mSelectPartIndicatorTextColor: Int = 0
    /**
     * 动态指示线Y坐标
     */
    private var mSelectPartStartLineY: Int = 0
    /**
     * Content coordinates, so a touch is compared after adding scrollY and drawing subtracts
     * scrollY.
     */
    private var mSelectPartEndLineY: Int = 0
    /**
     * 选择区域自动滚动最靠近上下边缘的位置 px
     */
    private var mSelectPartAutoScrollPadding: Int = 0
    /**
     * touch点X,Y坐标，计算偏移量使用
     */
    private var mClickTouchProcessedDeltaX: Float = 0f
    /**
     * Sums of absolute movement since the down event, used only to decide whether the gesture
     * still counts as a click.
     */
    private var mClickTouchProcessedDeltaY: Float = 0f
    private var mPreTouchX: Float = 0f
    private var mPreTouchY: Float = 0f
    /**
     * Fraction of a pixel not yet applied to the dragged line, carried from one move event to the
     * next.
     */
    private var mLineTouchRemainderY: Float = 0f
    /**
     * 选择区域touch时，down事件横纵坐标
     */
    private var mTouchDownX: Float = 0f
    private var mTouchDownY: Float = 0f
    /**
     * 选择区域touch down时间
     */
    private var mTouchDownTime: Long = 0L

    /**
     * 是否可点击
     */
    private var isAvailableClick: Boolean = false
    /**
     * 允许点击的滚动区域范围 px
     */
    private val mAvailableClickRange: Float by lazy { 5 * resources.displayMetrics.density }
    /**
     * 是否正在touching选择区域开始线
     */
    private var isTouchSelectingPartStartLine: Boolean = false
    /**
     * 是否正在touching选择区域结束线
     */
    private var isTouchSelectingPartEndLine: Boolean = false

    /**
     * 每毫秒自动滚动像素
     */
    private val mAutoScrollPixelPerMillisecond: Float by lazy { 2 * resources.displayMetrics.density / 16f }
    /**
     * Scroller time seen on the previous frame, so each frame scrolls only by the milliseconds
     * that passed since then.
     */
    private var mAutoScrollPreTimePassed: Int = 0
    /**
     * Used as a clock only: startScroll gives it zero distance, and only timePassed and isFinished
     * are read.
     */
    private val mAutoScroller: Scroller by lazy { Scroller(context, LinearInterpolator()) }
    private var mAutoScrollState: Int = AUTO_SCROLL_STATE_NONE

    /**
     * 选择区域范围画笔
     */
    private val mSelectPartLinePaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val mSelectPartIndicatorRectf: RectF by lazy { RectF() }
    private val mSelectPartIndicatorPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val mSelectPartIndicatorTextPaint: TextPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG) }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    /**
     * Attributes are read after super returns, so the paints and touch padding are set before the
     * first draw.
     */
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initAttrs(context, attributeSet, defStyleAttr)
    }

    /**
     * 设置选择区域，在上一层进行选择时使用。
     * @param scrollToStartIndex 是否需要弹到选择的位置
     */
    fun setSelectIndexRange(startIndex: Int, endIndex: Int, scrollToStartIndex: Boolean = false) {
        mSelectingStartIndex = startIndex
        mSelectingEndIndex = endIndex
        // Recomputed before any scroll so the lines already sit on the new sentences when the view
        // moves.
        updateSelectPartLineY()
        if (scrollToStartIndex) {
            if (mSentences == null) {
                mWaitingScrollToStartIndex = true
            } else {
                scrollToLine(startIndex)
            }
        }
    }

    /**
     * Returns true for every event of a gesture whose down landed within mSelectPartLineTouchExtra
     * of a line; any other gesture leaves the selection untouched and returns false.
     */
    override fun onShouldProcessTouchEvent(event: MotionEvent, scrollY: Int): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.x
                val touchY = event.y

                // The touch is moved into content coordinates because the line Y fields include
                // the scroll offset.
                val y = touchY + scrollY
                isTouchSelectingPartStartLine = false
                isTouchSelectingPartEndLine = false
                // The start line is checked first, so where the two touch bands overlap the start
                // line is picked.
                when {
                    y >= mSelectPartStartLineY - mSelectPartLineTouchExtra &&
                            y <= mSelectPartStartLineY + mSelectPartLineTouchExtra -> {
                        isTouchSelectingPartStartLine = true
                    }
                    y >= mSelectPartEndLineY - mSelectPartLineTouchExtra &&
                            y <= mSelectPartEndLineY + mSelectPartLineTouchExtra -> {
                        isTouchSelectingPartEndLine = true
                    }
                }

                if (isTouchSelectingPartStartLine || isTouchSelectingPartEndLine) {
                    mTouchDownX = touchX
                    mPreTouchX = touchX
                    mTouchDownY = touchY
                    mPreTouchY = touchY

                    var parent = parent
                    // Keeps the parent from taking over the vertical drag while a line is being
                    // moved.
                    parent?.requestDisallowInterceptTouchEvent(true)

                    mClickTouchProcessedDeltaX = 0f
                    mClickTouchProcessedDeltaY = 0f
                    mLineTouchRemainderY = 0f
                    isAvailableClick = true
                    mTouchDownTime = System.currentTimeMillis()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isTouchSelectingPartStartLine || isTouchSelectingPartEndLine) {
                    val touchX = event.x
                    val touchY = event.y
                    val deltaY: Float = touchY - mPreTouchY
                    val deltaX: Float = touchX - mPreTouchX

                    // Once the summed movement on either axis reaches about 5 dp, the gesture can
                    // no longer end as a click.
                    if (isAvailableClick) {
                        mClickTouchProcessedDeltaY += Math.abs(deltaY)
                        mClickTouchProcessedDeltaX += Math.abs(deltaX)
                        if (mClickTouchProcessedDeltaY >= mAvailableClickRange || mClickTouchProcessedDeltaX >= mAvailableClickRange) {
                            isAvailableClick = false
                        }
                    }

                    // The delta is cut to Int on every event, and the fraction left over is kept
                    // for the next move.
                    mLineTouchRemainderY += deltaY
                    // For example, two moves of 0.6 px apply 0 px and then 1 px (1.2 cut to 1),
                    // leaving 0.2 px for the next move.
                    val lineDeltaY: Int = mLineTouchRemainderY.toInt()
                    mLineTouchRemainderY -= lineDeltaY
                    processLineTouch(lineDeltaY, scrollY)

                    mPreTouchX = touchX
                    mPreTouchY = touchY

                    postInvalidateOnAnimation()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isTouchSelectingPartStartLine || isTouchSelectingPartEndLine) {
                    // Auto scroll is stopped first so the line is no longer moving when it is
                    // snapped to sentence indices.
                    abortScroll()
                    var parent = parent
                    parent?.requestDisallowInterceptTouchEvent(false)
                    // A click needs an UP (not CANCEL), movement under the click range, and a
                    // press shorter than the long-press timeout.
                    if (event.actionMasked == MotionEvent.ACTION_UP && isAvailableClick && System.currentTimeMillis() - mTouchDownTime < ViewConfiguration.getLongPressTimeout()) {
                        performClick()
                    }
                    // Order matters: the indices are worked out from the dragged pixel positions,
                    // and only then are the lines moved back to the edges of those sentences.
                    updateSelectedIndex(isTouchSelectingPartStartLine)
                    updateSelectPartLineY()

                    postInvalidateOnAnimation()
                }
            }
        }
        return isTouchSelectingPartStartLine || isTouchSelectingPartEndLine
    }

    override fun onTextPaintParamsUpdated(fontMetrics: Paint.FontMetrics, strongFontMetrics: Paint.FontMetrics, linePadding: Int, autoFeedLinePadding: Int) {
        // One text line plus its padding; e.g. bottom − top = 40.3 and linePadding 10 give a
        // minimum gap of 50 px after rounding.
        mSelectPartLineMinPadding = (fontMetrics.bottom - fontMetrics.top + linePadding).roundToInt()
    }

    /**
     * A relayout can move every sentence's top and bottom, so the line positions are rebuilt from
     * the indices, then any scroll that was waiting for the sentences is run.
     */
    override fun onRelayoutDelegateSentences(sentences: Array<SentenceDelegate>?) {
        mSentences = sentences
        updateSelectPartLineY()
        if (mWaitingScrollToStartIndex) {
            mWaitingScrollToStartIndex = false
            scrollToLine(mSelectingStartIndex)
        }
    }

    /**
     * Each drawSentences item is tested in content coordinates against the two lines, but drawn at
     * view coordinates with scrollY removed.
     */
    override fun onDrawLineSentenceInTextMode(canvas: Canvas, textPaint: TextPaint, sentence: SentenceDelegate, drawX: Float, scrollY: Int) {
        val lyricTextDrawYOffset = super.calculateLyricTextDrawYOffset(0f)
        sentence.drawSentences?.let {
            for (drawSentences in it) {
                val textCenterY = drawSentences.textCenterY - scrollY + lyricTextDrawYOffset
                // The item is inside the selection band at least in part; items fully outside are
                // drawn plainly in the else branch.
                if (drawSentences.textBottom > mSelectPartStartLineY && drawSentences.textTop < mSelectPartEndLineY) {
                    // 该行文字分别上下绘制
                    if (drawSentences.textTop >= mSelectPartStartLineY && drawSentences.textBottom <= mSelectPartEndLineY) {//需要高亮
                        configPaint(0, textPaint, sentence.originalSentenceIndex, true)
                        super.drawCharSequence(canvas, textPaint, drawSentences.content, drawX, textCenterY, drawSentences)
                    } else {// 一部分需要高亮
                        // The paint is set without highlight first, so both plain clipped draws
                        // use it.
                        configPaint(0, textPaint, sentence.originalSentenceIndex, false)
                        var endLineCenterYTop: Float = 0f
                        var endLineCenterYBottom: Float = 0f
                        val drawWidth = width.toFloat()
                        val drawHeight = height.toFloat()
                        // Both clip bounds start at 0 and are only raised from the lines' view
                        // positions.
                        var startLineYPos = mSelectPartStartLineY - scrollY.toFloat()
                        // A start line outside the view leaves its bound at 0, so the highlighted
                        // clip runs from the top; an end line below the view moves its bound to the
                        // view height.
                        if (startLineYPos > 0 && startLineYPos < drawHeight) { // 进行上方半行文字的不高亮绘制
                            endLineCenterYBottom = startLineYPos
                            configPaint(0, textPaint, sentence.originalSentenceIndex, false)
                            canvas.save()
                            canvas.clipRect(0f, 0f, drawWidth, endLineCenterYBottom)
                            super.drawCharSequence(canvas, textPaint, drawSentences.content, drawX, textCenterY, drawSentences)
                            canvas.restore()
                        }

                        var endLineYPos = mSelectPartEndLineY - scrollY.toFloat()
                        if (endLineYPos > 0 && endLineYPos < drawHeight) { // 进行下方半行文字的不高亮绘制
                            endLineCenterYTop = endLineYPos
                            canvas.save()
                            canvas.clipRect(0f, endLineCenterYTop, drawWidth, drawHeight)
                            super.drawCharSequence(canvas, textPaint, drawSentences.content, drawX, textCenterY, drawSentences)
                            canvas.restore()
                        } else if (endLineYPos >= drawHeight) {
                            endLineCenterYTop = drawHeight
                        }
                        // The highlighted pass is drawn last, between the bounds set by the two
                        // plain passes.
                        configPaint(0, textPaint, sentence.originalSentenceIndex, true)
                        canvas.save()
                        canvas.clipRect(0f, endLineCenterYBottom, drawWidth, endLineCenterYTop)
                        super.drawCharSequence(canvas, textPaint, drawSentences.content, drawX, textCenterY, drawSentences)
                        canvas.restore()
                    }
                } else {
                    configPaint(0, textPaint, sentence.originalSentenceIndex, false)
                    super.drawCharSequence(canvas, textPaint, drawSentences.content, drawX, textCenterY, drawSentences)
                }
            }
        }
    }

    /**
     * Runs after the lyrics are drawn, so both lines and pills appear over the text; each line
     * spans from the left edge to where its pill starts at the right edge.
     */
    override fun onDrawLyricFinished(canvas: Canvas, scrollY: Int) {
        val bottom = height + scrollY
        val lineX1 = 0f
        val lineX2 = (width - mSelectPartIndicatorWidth).toFloat()

        // The visible test is widened by the indicator height, so a pill whose line is just past
        // an edge is still drawn in part.
        if (scrollY - mSelectPartIndicatorHeight <= mSelectPartStartLineY && mSelectPartStartLineY < bottom + mSelectPartIndicatorHeight) {
            val lineY = (mSelectPartStartLineY - scrollY).toFloat()
            canvas.drawLine(lineX1, lineY, lineX2, lineY, mSelectPartLinePaint)

            if (mSelectPartIndicatorWidth > 0) {
                // The pill sits at the line's right end, centred vertically on the line.
                mSelectPartIndicatorRectf.set(lineX2, lineY - mSelectPartIndicatorHalfHeight, lineX2 + mSelectPartIndicatorWidth, lineY + mSelectPartIndicatorHalfHeight)
                canvas.drawRoundRect(mSelectPartIndicatorRectf, mSelectPartIndicatorHalfHeight, mSelectPartIndicatorHalfHeight, mSelectPartIndicatorPaint)
                val startText = mSelectPartIndicatorStartText
                if (!startText.isNullOrEmpty()) {
                    // With centre alignment on the text paint, the text is centred horizontally at
                    // centerX, and the stored offset moves the baseline so the glyphs sit centred
                    // vertically.
                    canvas.drawText(startText, mSelectPartIndicatorRectf.centerX(), mSelectPartIndicatorRectf.centerY() + mSelectPartIndicatorTextDrawYOffset, mSelectPartIndicatorTextPaint)
                }
            }
        }
        if (scrollY - mSelectPartIndicatorHeight <= mSelectPartEndLineY && mSelectPartEndLineY < bottom + mSelectPartIndicatorHeight) {
            val lineY = (mSelectPartEndLineY - scrollY).toFloat()
            canvas.drawLine(lineX1, lineY, lineX2, lineY, mSelectPartLinePaint)

            if (mSelectPartIndicatorWidth > 0) {
                mSelectPartIndicatorRectf.set(lineX2, lineY - mSelectPartIndicatorHalfHeight, lineX2 + mSelectPartIndicatorWidth, lineY + mSelectPartIndicatorHalfHeight)
                canvas.drawRoundRect(mSelectPartIndicatorRectf, mSelectPartIndicatorHalfHeight, mSelectPartIndicatorHalfHeight, mSelectPartIndicatorPaint)
                val endText = mSelectPartIndicatorEndText
                if (!endText.isNullOrEmpty()) {
                    canvas.drawText(endText, mSelectPartIndicatorRectf.centerX(), mSelectPartIndicatorRectf.centerY() + mSelectPartIndicatorTextDrawYOffset, mSelectPartIndicatorTextPaint)
                }
            }
        }
    }

    /**
     * Each frame scrolls by elapsed milliseconds times the speed; e.g. at density 3 the speed is
     * 0.375 px/ms, so a 16 ms frame gives 6 px.
     */
    override fun onComputeScroll() {
        if (!mAutoScroller.isFinished) {
            val timePassed: Int = mAutoScroller.timePassed()
            val diff: Int = timePassed - mAutoScrollPreTimePassed
            mAutoScrollPreTimePassed = timePassed

            val scrollOffset: Int = (diff * mAutoScrollPixelPerMillisecond).roundToInt()
            when (mAutoScrollState) {
                AUTO_SCROLL_STATE_UP -> {
                    // A non-zero value returned by innerFillViewScrollBy is added to the dragged
                    // line's Y, and the other line is pushed if the gap gets too small.
                    val unConsumedOffset: Int = super.innerFillViewScrollBy(-scrollOffset)
                    if (unConsumedOffset != 0) {
                        offsetTouchingLineByAutoScroll(unConsumedOffset)
                    }
                    postInvalidateOnAnimation()
                }
                AUTO_SCROLL_STATE_DOWN -> {
                    val unConsumedOffset: Int = super.innerFillViewScrollBy(scrollOffset)
                    if (unConsumedOffset != 0) {
                        offsetTouchingLineByAutoScroll(unConsumedOffset)
                    }
                    postInvalidateOnAnimation()
                }
                else -> {
                    // The clock is running with no direction set, so it is stopped.
                    abortScroll()
                }
            }
        } else {
            // The 1000 ms clock ran out while a direction is still set, so it is restarted; auto
            // scroll thus keeps going until abortScroll runs.
            if (mAutoScrollState != AUTO_SCROLL_STATE_NONE) {
                startScroll()
            }
        }
    }

    override fun onProvideRenderMode(): Int {
        return 0
    }

    /**
     * Each attribute falls back to the field's initial value (0 or null); the paints and touch
     * padding are derived afterwards because they depend on the values read here.
     */
    private fun initAttrs(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context?.obtainStyledAttributes(attributeSet, R.styleable.LyricView3ExtendSelectPart)
        typedArray?.let {
            mSelectPartLineHeight = it.getDimensionPixelSize(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartLineHeight, mSelectPartLineHeight)
            mSelectPartIndicatorWidth = it.getDimensionPixelSize(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartIndicatorWidth, mSelectPartIndicatorWidth)
            mSelectPartIndicatorHeight = it.getDimensionPixelSize(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartIndicatorHeight, mSelectPartIndicatorHeight)
            mSelectPartAutoScrollPadding = it.getDimensionPixelSize(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartAutoScrollPadding, mSelectPartAutoScrollPadding)
            mSelectPartLineTouchExtra = it.getDimensionPixelSize(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartLineTouchExtra, mSelectPartLineTouchExtra)
            mSelectPartIndicatorTextSize = it.getDimensionPixelSize(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartIndicatorTextSize, mSelectPartIndicatorTextSize)

            mSelectPartIndicatorStartText = it.getString(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartIndicatorStartText)
            mSelectPartIndicatorEndText = it.getString(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartIndicatorEndText)
            mSelectPartIndicatorColor = it.getColor(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartIndicatorColor, mSelectPartIndicatorColor)
            mSelectPartIndicatorTextColor = it.getColor(R.styleable.LyricView3ExtendSelectPart_lyric3SelectPartIndicatorTextColor, mSelectPartIndicatorTextColor)

            it.recycle()
        }
        updateSeletcPartPaintParams()
        updateSelectPartTouchParams()
    }

    private fun updateSeletcPartPaintParams() {
        mSelectPartIndicatorTextPaint.color = mSelectPartIndicatorTextColor
        mSelectPartIndicatorTextPaint.textSize = mSelectPartIndicatorTextSize.toFloat()
        mSelectPartIndicatorTextPaint.textAlign = Paint.Align.CENTER
        mSelectPartIndicatorTextPaint.style = Paint.Style.FILL
        // Centres text on a line: e.g. ascent −30 and descent 8 give (30 − 8) / 2 = 11, so the
        // baseline sits 11 px below the pill centre.
        mSelectPartIndicatorTextDrawYOffset = (-mSelectPartIndicatorTextPaint.ascent() - mSelectPartIndicatorTextPaint.descent()) / 2

        mSelectPartIndicatorPaint.style = Paint.Style.FILL
        mSelectPartIndicatorPaint.strokeCap = Paint.Cap.ROUND
        mSelectPartIndicatorPaint.color = mSelectPartIndicatorColor

        // The line colour is the indicator colour, and its stroke width is the configured line
        // height.
        mSelectPartLinePaint.style = Paint.Style.STROKE
        mSelectPartLinePaint.strokeCap = Paint.Cap.ROUND
        mSelectPartLinePaint.color = mSelectPartIndicatorColor
        mSelectPartLinePaint.strokeWidth = mSelectPartLineHeight.toFloat()
    }

    private fun updateSelectPartTouchParams() {
        // E.g. an indicator height of 41 gives a half height of 20.5, which rounds to 21 px of
        // padding.
        mSelectPartLineTouchRangePadding = mSelectPartIndicatorHalfHeight.roundToInt()
    }

    /**
     * Puts the start line on the top of the start sentence and the end line on the bottom of the
     * end sentence; an index outside the array puts its line at 0, and the loop stops once both
     * are placed.
     */
    private fun updateSelectPartLineY() {
        mSentences ?: return
        var selectStartIndexUpdated: Boolean = false
        if (mSelectingStartIndex < 0 || mSelectingStartIndex >= mSentences!!.size) {
            selectStartIndexUpdated = true
            mSelectPartStartLineY = 0
        }
        var selectEndIndexUpdated: Boolean = false
        if (mSelectingEndIndex < 0 || mSelectingEndIndex >= mSentences!!.size) {
            selectEndIndexUpdated = true
            mSelectPartEndLineY = 0
        }

        for ((index, sentence) in mSentences!!.withIndex()) {
            if (selectStartIndexUpdated && selectEndIndexUpdated) {
                break
            }
            if (!selectStartIndexUpdated) {
                if (index == mSelectingStartIndex) {
                    mSelectPartStartLineY = sentence.top
                    selectStartIndexUpdated = true
                }
            }
            if (!selectEndIndexUpdated) {
                if (index == mSelectingEndIndex) {
                    mSelectPartEndLineY = sentence.bottom
                    selectEndIndexUpdated = true
                }
            }
        }

        postInvalidateOnAnimation()
    }

    /**
     * 根据移动后的指示线来确定选择的文字范围
     */
    private fun updateSelectedIndex(isStartIndexChanged: Boolean) {
        mSentences ?: return

        var startIndexFound: Boolean = false
        var endIndexFound: Boolean = false
        // A line that falls in no sentence's top..bottom keeps these defaults, the first and last
        // index; on a shared edge the earlier sentence wins.
        var startIndex: Int = 0
        var endIndex: Int = mSentences!!.size - 1
        for ((index, sentence) in mSentences!!.withIndex()) {
            if (startIndexFound && endIndexFound) {
                break
            }
            if (!startIndexFound) {
                if (mSelectPartStartLineY in sentence.top..sentence.bottom) {
                    if (mSelectPartStartLineY <= sentence.center) {
                        startIndex = index
                    } else {
                        startIndex = index + 1
                    }
                    startIndexFound = true
                }
            }
            if (!endIndexFound) {
                if (mSelectPartEndLineY in sentence.top..sentence.bottom) {
                    if (mSelectPartEndLineY <= sentence.center) {
                        endIndex = index - 1
                    } else {
                        endIndex = index
                    }
                    endIndexFound = true
                }
            }
        }
        // Clamping covers cases such as a start line in the lower half of the last sentence, which
        // yields size and becomes size − 1.
        mSelectingStartIndex = makeIndexValid(startIndex, mSentences!!.size - 1)
        mSelectingEndIndex = makeIndexValid(endIndex, mSentences!!.size - 1)
        // If the range crossed, the index of the line being dragged gives way and collapses onto
        // the other one, leaving a single sentence.
        if (mSelectingEndIndex < mSelectingStartIndex) {
            if (isStartIndexChanged) {
                mSelectingStartIndex = mSelectingEndIndex
            } else {
                mSelectingEndIndex = mSelectingStartIndex
            }
        }
        selectPartListener?.onPartSelected(mSelectingStartIndex, mSelectingEndIndex)
    }

    /**
     * Scrolls so the sentence's top plus its scrollYOffset becomes the scroll position; an index
     * outside the array does nothing.
     */
    private fun scrollToLine(index: Int) {
        mSentences?.let {
            if (index in 0 until it.size) {
                val item = it[index]
                item?.let {
                    super.innerFillViewScrollTo(item.top + item.scrollYOffset)
                }
            }
        }
    }

    private fun makeIndexValid(index: Int, max: Int): Int {
        var validIndex = index
        validIndex = validIndex.coerceAtLeast(0)
        return validIndex.coerceAtMost(max)
    }

    /**
     * @param deltaY 本次touch移动的纵向偏移
     */
    private fun processLineTouch(deltaY: Int, scrollY: Int) {
        var lineYCoercedDelta: Int = deltaY
        if (isTouchSelectingPartStartLine) {
            val upper = mSelectPartLineTouchRangePadding
            // The lower bound leaves room for one minimum gap, so the end line can still fit below
            // the start line inside the view.
            val lower = height - mSelectPartLineTouchRangePadding - mSelectPartLineMinPadding
            val checkApply = mSelectPartStartLineY + lineYCoercedDelta - scrollY
            when {
                checkApply < upper -> {
                    lineYCoercedDelta = upper + scrollY - mSelectPartStartLineY
                }
                checkApply > lower -> {
                    lineYCoercedDelta = lower + scrollY - mSelectPartStartLineY
                }
            }
            // A zero delta, such as a line held at its bound, skips both pushing and the zone
            // check, so an auto scroll already running keeps going.
            if (lineYCoercedDelta != 0) {
                mSelectPartStartLineY += lineYCoercedDelta
                if (mSelectPartEndLineY - mSelectPartStartLineY < mSelectPartLineMinPadding) {
                    mSelectPartEndLineY = mSelectPartStartLineY + mSelectPartLineMinPadding
                }
                val finalLineY = mSelectPartStartLineY - scrollY
                processAutoScroll(finalLineY, mSelectPartLineTouchRangePadding + mSelectPartAutoScrollPadding, height - mSelectPartLineTouchRangePadding - mSelectPartAutoScrollPadding - mSelectPartLineMinPadding)
            }
        } else if (isTouchSelectingPartEndLine) {
            // Mirrors the start line: the end line must stay at least one minimum gap below the
            // top padding.
            val upper = mSelectPartLineTouchRangePadding + mSelectPartLineMinPadding
            val lower = height - mSelectPartLineTouchRangePadding
            val checkApply = mSelectPartEndLineY + lineYCoercedDelta - scrollY
            when {
                checkApply < upper -> {
                    lineYCoercedDelta = upper + scrollY - mSelectPartEndLineY
                }
                checkApply > lower -> {
                    lineYCoercedDelta = lower + scrollY - mSelectPartEndLineY
                }
            }
            if (lineYCoercedDelta != 0) {
                mSelectPartEndLineY += lineYCoercedDelta
                if (mSelectPartEndLineY - mSelectPartStartLineY < mSelectPartLineMinPadding) {
                    mSelectPartStartLineY = mSelectPartEndLineY - mSelectPartLineMinPadding
                }
                val finalLineY = mSelectPartEndLineY - scrollY
                processAutoScroll(finalLineY, mSelectPartLineTouchRangePadding + mSelectPartLineMinPadding + mSelectPartAutoScrollPadding, height - mSelectPartAutoScrollPadding - mSelectPartLineTouchRangePadding)
            }
        }
    }

    /**
     * Moves the dragged line by the amount auto scroll reported and pushes the other line as a
     * drag would; the view bounds are not applied here.
     */
    private fun offsetTouchingLineByAutoScroll(deltaY: Int) {
        if (isTouchSelectingPartStartLine) {
            mSelectPartStartLineY += deltaY
            if (mSelectPartEndLineY - mSelectPartStartLineY < mSelectPartLineMinPadding) {
                mSelectPartEndLineY = mSelectPartStartLineY + mSelectPartLineMinPadding
            }
        } else if (isTouchSelectingPartEndLine) {
            mSelectPartEndLineY += deltaY
            if (mSelectPartEndLineY - mSelectPartStartLineY < mSelectPartLineMinPadding) {
                mSelectPartStartLineY = mSelectPartEndLineY - mSelectPartLineMinPadding
            }
        }
    }

    /**
     * lineY and both thresholds are view coordinates. The clock is restarted only when the
     * direction changes, so repeated moves inside one zone do not reset it; leaving both zones
     * stops auto scroll.
     */
    private fun processAutoScroll(lineY: Int, autoScrollTopY: Int, autoScrollBottomY: Int) {
        when {
            lineY <= autoScrollTopY -> {
                if (mAutoScrollState != AUTO_SCROLL_STATE_UP) {
                    abortScroll()
                    mAutoScrollState = AUTO_SCROLL_STATE_UP
                    startScroll()
                }
            }
            lineY >= autoScrollBottomY -> {
                if (mAutoScrollState != AUTO_SCROLL_STATE_DOWN) {
                    abortScroll()
                    mAutoScrollState = AUTO_SCROLL_STATE_DOWN
                    startScroll()
                }
            }
            else -> {
                if (mAutoScrollState != AUTO_SCROLL_STATE_NONE) {
                    abortScroll()
                }
            }
        }
    }

    /**
     * The zero-distance scroll over 1000 ms gives a clock only; resetting the previous time makes
     * the first frame count from the start.
     */
    private fun startScroll() {
        mAutoScrollPreTimePassed = 0
        mAutoScroller.startScroll(0, 0, 0, 0, 1000)
        postInvalidateOnAnimation()
    }

    /**
     * State is cleared before the abort, so onComputeScroll then finds the Scroller finished with
     * no direction and does not restart it.
     */
    private fun abortScroll() {
        mAutoScrollState = AUTO_SCROLL_STATE_NONE
        mAutoScroller.abortAnimation()
    }


}
