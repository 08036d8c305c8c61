/*
 * Lays lyric sentences out as stacked row delegates, scrolls them to follow a playback progress,
 * and draws them as plain text, whole lines or word-by-word, with played and unplayed colours and
 * an optional emphasis for rows near an indicator line. Size changes and setters call
 * relayoutLyric, which builds mDelegateSentences through mTools; updateScrollParams then derives
 * the scroll ranges, and innerUpdateProgress chooses the current row and a target scroll position.
 * smoothScrollTo and innerScrollTo move mHopeScrollY and mTotallyScrollY, and onDraw reads those
 * values together with mFlags, mWH and mLTRB. Touch input drags through innerNestedScrollBy and
 * flings through the shared Scroller, which computeScroll advances on each frame. Layout only
 * happens once onSizeChanged has recorded a positive content size, and every scroll change is
 * forwarded to the views registered with addScrollYSyncTarget.
 */
package com.pelnoren.chunk.app.lyric.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Open so that subclasses can override the protected hooks: the render mode, the per-row colours,
 * the row drawing methods and the finished callbacks. onMeasure, onSizeChanged, draw, onDraw,
 * computeScroll and onTouchEvent are final.
 */
open class LyricView3 @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        /**
         * The -1 sentinels mean "not set". A minimum or maximum progress equal to INVALID_PROGRESS
         * turns off that side of the clamp in innerUpdateProgress, and a maximumRowCount below
         * zero makes onMeasure use only the padding.
         */
        const val INVALID_PROGRESS = -1
        const val INVALID_ROW_COUNT = -1f
        const val INVALID_ROW_INDEX = -1

        /**
         * Each FLAG_ value is a single bit in mFlags. Most enable* methods set or clear one bit
         * and return early when it already has the requested state, so a repeated call does not
         * redraw or relayout.
         */
        const val FLAG_ENABLED = 1 shl 0
        const val FLAG_FILL_VIEW = 1 shl 1  //显示凑满View的内容
        const val FLAG_FILL_VIEW_FORCE_ALIGN_TOP = 1 shl 2  //FLAG_FILL_VIEW生效的情况下，是需要强制顶部对齐
        /**
         * The emphasis strength is computed by calculateStrongModeFraction from the distance
         * between a row and the indicator focus line.
         */
        const val FLAG_STRONG_MODE =
            1 shl 3   //是否开启强音模式，强音离当前选中行路程越近越明显
        const val FLAG_MARK_USED_LYRIC = 1 shl 4  //是否标记出已播放的歌词内容
        const val FLAG_ONLY_MARK_CURRENT_LINE =
            1 shl 5   //是否已经被使用的歌词不区分Unused和Used
        const val FLAG_FORCE_LINE_RENDER_MODE =
            1 shl 6 //强制逐行显示
        const val FLAG_ENABLE_TOUCH = 1 shl 7  //是否支持滑动支持可点击
        const val FLAG_NESTED_SCROLL_ENABLE = 1 shl 8  //是否开启嵌套滑动
        const val FLAG_DRAW_CURRENT_ROW_INDICATOR = 1 shl 9  //是否绘制当前选中的行指示器
        const val FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW =
            1 shl 10    //滑动结束后，是否匹配对应的行
        const val FLAG_DRAW_ROW_INDICATOR_PROGRESS = 1 shl 11  //是否绘制指示器右侧的时间进度

    }

    /**
     * Milliseconds after the last touch (or after a fake drag's animation) during which progress
     * updates redraw but do not auto-scroll. innerUpdateProgress compares the current time minus
     * lastTouchEventTimeMillis against this value.
     */
    private val recoverProgressScrollInterval = 1_000L

    @LyricGravity
    private var mLyricGravity: Int = LyricGravity.TOP//歌词对齐方式
    /**
     * Converted by updateOtherParams into mLyricGravityOffsetY as minus count times the line
     * height. For example, a count of 2 with a line space of 40 px gives -80: the indicator line
     * moves 80 px down, and every target scroll position is reduced by 80.
     */
    private var mLyricGravityOffsetRowCount: Int =
        0//歌词对齐偏移行数
    /**
     * Extra spacing for automatically wrapped sub-lines. It is passed to
     * mTools.buildSentenceDelegate and to onTextPaintParamsUpdated.
     */
    private var mAutoFeedLinePadding: Int = 5

    /**
     * Pixel form of mLyricGravityOffsetRowCount. It is added to every target scroll Y and to both
     * non-text scroll bounds, and subtracted when placing mIndicatorLineY.
     */
    private var mLyricGravityOffsetY: Int = 0
    /**
     * View-relative Y of the indicator line, set by updateOtherParams. Adding mTotallyScrollY
     * converts it to content coordinates for row lookup and emphasis.
     */
    private var mIndicatorLineY: Int = 0

    /**
     * Drawn centred in the content area when no lyric is set or there are no rows to draw.
     * mSingFinishedText is drawn instead once currentProgress reaches maximumProgress.
     */
    private var mNoneLyricText: String? = null
    private var mSingFinishedText: String? = null

    /**
     * When this text is non-empty and the lyric reports isTextLyric, relayoutLyric inserts it as
     * the first row with index 0, so lyric rows are then numbered from 1.
     */
    private var mUserImportLyricHintText: String? = null
    /**
     * Baseline shift for the hint font, computed in updatePaintParams from the hint font metrics.
     */
    private var mUserImportLyricHintTextYOffset: Float = 0F

    /**
     * When set with non-empty text, relayoutLyric places an extra row with index -1 before the
     * lyric rows. innerUpdateProgress moves past that row once its end progress has been reached.
     */
    private var mWaterMark: LyricWaterMark? = null

    /**
     * A data class, so config compares it by value: passing a new but equal instance does not
     * trigger a relayout.
     */
    data class LyricWaterMark(
        internal val text: String?,
        //当前在整首歌的起始时间
        internal val startTimeMillis: Int,
        //在整首歌的时长
        internal val duration: Int,
    )

    /**
     * 文本显示模式
     */
    @RenderMode
    protected open fun onProvideRenderMode(): Int {
        /**
         * Any lyric type other than 1 or 2 falls to WORD unless FLAG_FORCE_LINE_RENDER_MODE is
         * set. Type 2 always gives TEXT, even when that flag is set, and a null lyric also gives
         * TEXT.
         */
        val originalLyric = mOriginalLyric
        return if (originalLyric == null || originalLyric.type == 2) {
            RenderMode.TEXT
        } else if (originalLyric.type == 1 || (mFlags and FLAG_FORCE_LINE_RENDER_MODE) == FLAG_FORCE_LINE_RENDER_MODE) {
            RenderMode.LINE
        } else {
            RenderMode.WORD
        }
    }

    /**
     * In TEXT mode, innerUpdateProgress does not auto-scroll, the scroll range is the fill-content
     * range, and touch is allowed even without FLAG_ENABLE_TOUCH.
     */
    @IntDef(RenderMode.TEXT, RenderMode.WORD, RenderMode.LINE)
    annotation class RenderMode {
        companion object {
            const val TEXT = 0
            const val WORD = 1
            const val LINE = 2
        }
    }

    /**
     * DRAG is set on every handled touch event, SCROLL by smoothScrollTo and FLING by fling. NONE
     * is restored by abortScroll, by ACTION_UP or ACTION_CANCEL, and when computeScroll sees the
     * Scroller finish.
     */
    @IntDef(ScrollState.NONE, ScrollState.DRAG, ScrollState.SCROLL, ScrollState.FLING)
    annotation class ScrollState {
        companion object {
            const val NONE = 0//无
            const val DRAG = 1//拖动
            const val SCROLL = 2//滚动：非fling造成
            const val FLING = 3//滚动：fling造成
        }
    }

    /**
     * Selects which edge of the current row is brought to the indicator line. The same choice
     * drives the target scroll Y, the non-text scroll bounds and calculateStrongModeFraction.
     */
    @IntDef(LyricGravity.TOP, LyricGravity.CENTER, LyricGravity.BOTTOM)
    annotation class LyricGravity {
        companion object {
            const val TOP = 0//顶部对齐：指示线和第一行文本顶部对齐
            const val CENTER = 1//中间对齐：指示线和第一行文本中心对齐
            const val BOTTOM = 2//底部对齐：指示线和第一行文本底部对齐
        }
    }

    /**
     * Used only for the time label next to the indicator line. A null result falls back to
     * defaultFormatDurationMillis.
     */
    fun interface IndicatorProgressFormatter {
        /**
         * 格式化当前歌词指示的开始时间
         *
         * @param progressMilliseconds  歌词指示的绝对进度，单位毫秒
         *
         * @return  返回格式化后的结果，Null表示使用默认格式
         */
        fun format(progressMilliseconds: Int): CharSequence?
    }

    /**
     * Index into mDelegateSentences, not into the lyric's own sentence list, because hint and
     * watermark rows shift it. Set by innerUpdateProgress and compared with the loop index in
     * onDraw.
     */
    private var mCurrentRowIndex = INVALID_ROW_INDEX
    /**
     * Holds weak references so that a sync target can be collected. innerScrollTo drops cleared
     * references while forwarding.
     */
    private val mBindingScrollViews = LinkedBlockingQueue<WeakReference<LyricView3>>()

    var itemDecoration: ItemDecoration? = null
    var touchBindingView: View? = null
    var touchScrollListener: LyricViewTouchScrollListener? = null
    var indicatorProgressFormatter: IndicatorProgressFormatter? = null

    /**
     * Aligns the two views once, then registers a one-way link: later scrolls of this view forward
     * to another, but not the reverse. If both views register each other, A scrolling to 100 sets
     * A's mHopeScrollY to 100 and calls B, which calls A back. A's hope is already 100, so
     * forwarding stops there. Registering the same view twice adds two references, and the second
     * call finds nothing to change.
     */
    fun addScrollYSyncTarget(
        another: LyricView3?,
        syncSelfOrAnother: Boolean
    ) {
        if (another != null) {
            //true：自身同步到另一个view的位置；false：另一个view同步到自身的位置
            if (syncSelfOrAnother) {
                innerScrollTo(another.mHopeScrollY)
            } else {
                another.innerScrollTo(mHopeScrollY)
            }
            mBindingScrollViews.offer(WeakReference(another))
        }
    }

    fun clearScrollYSyncTargets() {
        mBindingScrollViews.clear()
    }

    /**
     * Uses the same condition as onDraw for showing mSingFinishedText.
     */
    fun isShowingSingFinished(): Boolean =
        maximumProgress != INVALID_PROGRESS && currentProgress >= maximumProgress

    fun isScrolling(): Boolean = mScrollState != ScrollState.NONE

    fun isDragging(): Boolean = mScrollState == ScrollState.DRAG

    fun isFlinging(): Boolean = mScrollState == ScrollState.FLING

    fun setTextShadow(radius: Float, dx: Float, dy: Float, color: Int) {
        mTextPaint.setShadowLayer(radius, dx, dy, color)
    }

    fun clearTextShadow() {
        mTextPaint.clearShadowLayer()
    }

    /**
     * Returns the index of the delegate whose span contains the indicator line in content
     * coordinates. It returns 0 when no lyric is set, there are no rows, or the line falls between
     * rows or outside all of them.
     */
    fun getCurrentScrolledToRowIndex(): Int {
        var result = 0
        mOriginalLyric ?: return result
        val drawSentences: Array<SentenceDelegate>? = mDelegateSentences
        if (drawSentences.isNullOrEmpty()) return result
        val startScrollY = mTotallyScrollY
        val endScrollY = mTotallyScrollY + mWH[1]
        // Starts the search from whichever end of the row list is closer to the visible window,
        // because the first match wins. For example, with the window at 5000 to 5600, first top 0
        // and last bottom 5800, the distances are 5000 and 200, so the search runs from the last
        // row.
        val drawingIntRange = if (abs(drawSentences[0].top - startScrollY) > abs(
                drawSentences[drawSentences.lastIndex].bottom - endScrollY
            )
        ) drawSentences.indices.reversed() else drawSentences.indices
        val targetScrollY = mIndicatorLineY + mTotallyScrollY
        for (originalSentenceIndex in drawingIntRange) {
            val sentence = drawSentences[originalSentenceIndex]
            if (sentence.top <= targetScrollY && sentence.bottom >= targetScrollY) {
                result = originalSentenceIndex
                break
            }
        }
        return result

    }

    fun enableRowIndicator(enable: Boolean) {
        if (enable) {
            // Only a real change of the bit posts a redraw. The enable methods below follow the
            // same pattern.
            if (mFlags and FLAG_DRAW_CURRENT_ROW_INDICATOR == FLAG_DRAW_CURRENT_ROW_INDICATOR) return
            mFlags = mFlags or FLAG_DRAW_CURRENT_ROW_INDICATOR
        } else {
            if (mFlags and FLAG_DRAW_CURRENT_ROW_INDICATOR != FLAG_DRAW_CURRENT_ROW_INDICATOR) return
            mFlags = mFlags and FLAG_DRAW_CURRENT_ROW_INDICATOR.inv()
        }
        postInvalidateOnAnimation()
    }

    fun enableRowIndicatorProgress(enable: Boolean) {
        if (enable) {
            if (mFlags and FLAG_DRAW_ROW_INDICATOR_PROGRESS == FLAG_DRAW_ROW_INDICATOR_PROGRESS) return
            mFlags = mFlags or FLAG_DRAW_ROW_INDICATOR_PROGRESS
        } else {
            if (mFlags and FLAG_DRAW_ROW_INDICATOR_PROGRESS != FLAG_DRAW_ROW_INDICATOR_PROGRESS) return
            mFlags = mFlags and FLAG_DRAW_ROW_INDICATOR_PROGRESS.inv()
        }
        postInvalidateOnAnimation()
    }

    fun enableScrollMatchRow(enable: Boolean) {
        if (enable) {
            if (mFlags and FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW == FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW) return
            mFlags = mFlags or FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW
        } else {
            if (mFlags and FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW != FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW) return
            mFlags = mFlags and FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW.inv()
        }
        // Runs after any change of this flag, so the current scroll position is snapped to the row
        // under the indicator line.
        checkScrolledMatchRow()
    }

    fun enableWork(enable: Boolean) {
        if (enable) {
            if (mFlags and FLAG_ENABLED == FLAG_ENABLED) return
            mFlags = mFlags or FLAG_ENABLED
        } else {
            if (mFlags and FLAG_ENABLED != FLAG_ENABLED) return
            mFlags = mFlags and FLAG_ENABLED.inv()
        }
        postInvalidateOnAnimation()
    }

    fun enableStrongMode(enable: Boolean) {
        if (enable) {
            if (mFlags and FLAG_STRONG_MODE == FLAG_STRONG_MODE) return
            mFlags = mFlags or FLAG_STRONG_MODE
        } else {
            if (mFlags and FLAG_STRONG_MODE != FLAG_STRONG_MODE) return
            mFlags = mFlags and FLAG_STRONG_MODE.inv()
        }
        postInvalidateOnAnimation()
    }

    fun enableMarkUsedLyric(enable: Boolean) {
        if (enable) {
            if (mFlags and FLAG_MARK_USED_LYRIC == FLAG_MARK_USED_LYRIC) return
            mFlags = mFlags or FLAG_MARK_USED_LYRIC
        } else {
            if (mFlags and FLAG_MARK_USED_LYRIC != FLAG_MARK_USED_LYRIC) return
            mFlags = mFlags and FLAG_MARK_USED_LYRIC.inv()
        }
        postInvalidateOnAnimation()
    }

    fun enableOnlyMarkCurrentLine(enable: Boolean) {
        if (enable) {
            if (mFlags and FLAG_ONLY_MARK_CURRENT_LINE == FLAG_ONLY_MARK_CURRENT_LINE) return
            mFlags = mFlags or FLAG_ONLY_MARK_CURRENT_LINE
        } else {
            if (mFlags and FLAG_ONLY_MARK_CURRENT_LINE != FLAG_ONLY_MARK_CURRENT_LINE) return
            mFlags = mFlags and FLAG_ONLY_MARK_CURRENT_LINE.inv()
        }
        postInvalidateOnAnimation()
    }

    fun enableFillView(enable: Boolean) {
        val update: Boolean
        if (enable) {
            update = mFlags and FLAG_FILL_VIEW != FLAG_FILL_VIEW
            if (update) mFlags = mFlags or FLAG_FILL_VIEW
        } else {
            update = mFlags and FLAG_FILL_VIEW == FLAG_FILL_VIEW
            if (update) mFlags = mFlags and FLAG_FILL_VIEW.inv()
        }
        if (!update) return
        // Replays the current progress with force and no animation. innerScrollTo then clamps with
        // the range rule that matches the new FILL_VIEW state.
        innerUpdateProgress(currentProgress, false, true)
    }


    fun enableFillViewModeForceAlignTop(enable: Boolean) {
        if (enable) {
            if (mFlags and FLAG_FILL_VIEW_FORCE_ALIGN_TOP == FLAG_FILL_VIEW_FORCE_ALIGN_TOP) return
            mFlags = mFlags or FLAG_FILL_VIEW_FORCE_ALIGN_TOP
        } else {
            if (mFlags and FLAG_FILL_VIEW_FORCE_ALIGN_TOP != FLAG_FILL_VIEW_FORCE_ALIGN_TOP) return
            mFlags = mFlags and FLAG_FILL_VIEW_FORCE_ALIGN_TOP.inv()
        }
        // The flag only affects the collapsed range for content shorter than the view, so the
        // scroll bounds are recomputed for the current progress.
        updateScrollParams(currentProgress)
    }

    fun enableTouch(enable: Boolean) {
        val update: Boolean
        if (enable) {
            update = mFlags and FLAG_ENABLE_TOUCH != FLAG_ENABLE_TOUCH
            if (update) mFlags = mFlags or FLAG_ENABLE_TOUCH
        } else {
            update = mFlags and FLAG_ENABLE_TOUCH == FLAG_ENABLE_TOUCH
            if (update) mFlags = mFlags and FLAG_ENABLE_TOUCH.inv()
        }
        if (!update) return
        // Touch state does not change the layout, but the current progress is re-applied with
        // force, as in enableFillView.
        innerUpdateProgress(currentProgress, false, true)
    }

    fun enableNestedScroll(enable: Boolean) {
        // Has no early return and no redraw. The flag is read only at the next ACTION_DOWN, which
        // is when the nested scroll helper is created.
        mFlags = if (enable) mFlags or FLAG_NESTED_SCROLL_ENABLE
        else mFlags and FLAG_NESTED_SCROLL_ENABLE.inv()
    }

    fun updateUnusedTextColor(@ColorInt color: Int) {
        if (mUnusedTextColor != color) {
            mUnusedTextColor = color
            postInvalidateOnAnimation()
        }
    }

    fun updateUsedAndStrongTextColor(@ColorInt color: Int) {
        // Sets both the normal and the strong used colours to the same value. mIndicatorLinePaint
        // takes its colour from mUsedTextColor only inside updatePaintParams, so the indicator
        // line keeps its previous colour until the next measure or relayout.
        if (mUsedTextColor != color
            || mStrongUsedTextColor != color
        ) {
            mUsedTextColor = color
            mStrongUsedTextColor = color
            postInvalidateOnAnimation()
        }
    }

    /**
     * Applies several style settings in one call. A gravity change moves the indicator line and
     * the scroll bounds, so it runs updateOtherParams and updateScrollParams. The other settings
     * only need a redraw. bothTextBold sets the used and unused bold flags, not the strong ones.
     */
    fun updateNormalRoomParams(
        @LyricGravity gravity: Int,
        markUsed: Boolean,
        @ColorInt unusedTextColor: Int,
        bothTextBold: Boolean,
        strongMode: Boolean
    ) {
        var layout = false
        var invalidate = false
        if (mLyricGravity != gravity) {
            mLyricGravity = gravity
            layout = true
        }
        if (markUsed) {
            if (mFlags and FLAG_MARK_USED_LYRIC == 0) {
                mFlags = mFlags or FLAG_MARK_USED_LYRIC
                invalidate = true
            }
        } else {
            if (mFlags and FLAG_MARK_USED_LYRIC == FLAG_MARK_USED_LYRIC) {
                mFlags = mFlags and FLAG_MARK_USED_LYRIC.inv()
                invalidate = true
            }
        }
        if (mUnusedTextColor != unusedTextColor) {
            mUnusedTextColor = unusedTextColor
            invalidate = true
        }
        if (mUnusedTextBold != bothTextBold) {
            mUnusedTextBold = bothTextBold
            invalidate = true
        }
        if (mUsedTextBold != bothTextBold) {
            mUsedTextBold = bothTextBold
            invalidate = true
        }
        if (strongMode) {
            if (mFlags and FLAG_STRONG_MODE == 0) {
                mFlags = mFlags or FLAG_STRONG_MODE
                invalidate = true
            }
        } else {
            if (mFlags and FLAG_STRONG_MODE == FLAG_STRONG_MODE) {
                mFlags = mFlags and FLAG_STRONG_MODE.inv()
                invalidate = true
            }
        }
        if (layout) {
            updateOtherParams()
            updateScrollParams(currentProgress)
        } else if (invalidate) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * Text size changes alter the row heights, so the rows must be rebuilt. With a WRAP_CONTENT
     * height the measured height also depends on the font metrics, so a new measure is requested
     * instead of an immediate relayout. Flag changes alone only redraw.
     */
    fun updateFullScreenLyricParams(
        markUsed: Boolean,
        textSize: Float,
        strongTextSize: Float,
        strongMode: Boolean
    ) {
        var relayout = false
        var invalidate = false
        if (markUsed) {
            if (mFlags and FLAG_MARK_USED_LYRIC == FLAG_MARK_USED_LYRIC) {
            } else {
                mFlags = mFlags or FLAG_MARK_USED_LYRIC
                invalidate = true
            }
        } else {
            if (mFlags and FLAG_MARK_USED_LYRIC == FLAG_MARK_USED_LYRIC) {
                mFlags = mFlags and FLAG_MARK_USED_LYRIC.inv()
                invalidate = true
            }
        }

        if (mTextSize != textSize) {
            mTextSize = textSize
            relayout = true
        }

        if (mStrongTextSize != strongTextSize) {
            mStrongTextSize = strongTextSize
            relayout = true
        }
        if (strongMode) {
            if (mFlags and FLAG_STRONG_MODE == FLAG_STRONG_MODE) {
            } else {
                mFlags = mFlags or FLAG_STRONG_MODE
                invalidate = true
            }
        } else {
            if (mFlags and FLAG_STRONG_MODE == FLAG_STRONG_MODE) {
                mFlags = mFlags and FLAG_STRONG_MODE.inv()
                invalidate = true
            }
        }
        if (relayout) {
            if (layoutParams?.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                //如果布局是wrap_content，那么请求重新测量
                requestLayout()
            } else {
                relayoutLyric(currentProgress)
            }
        } else if (invalidate) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * maximumRowCount only matters when onMeasure is not given an exact height, so a new measure
     * is requested only for a WRAP_CONTENT height. If both values change under WRAP_CONTENT, only
     * requestLayout runs.
     */
    fun updateMoodRecord(maximumRowCount: Float, linePadding: Int) {
        var requestLayout = false
        if (this.maximumRowCount != maximumRowCount) {
            this.maximumRowCount = maximumRowCount
            if (layoutParams?.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                //高度是wrap_content
                requestLayout = true
            }
        }
        var doRelayout = false
        if (this.linePadding != linePadding) {
            this.linePadding = linePadding
            doRelayout = true
        }
        if (requestLayout) {
            requestLayout()
        } else if (doRelayout) {
            relayoutLyric(currentProgress)
        }
    }

    fun updateTextSize(textSize: Float) {
        if (mTextSize != textSize) {
            mTextSize = textSize
            relayoutLyric(currentProgress)
        }
    }

    /**
     * The row offset changes both mIndicatorLineY and the target scroll positions, so both are
     * recomputed for the current progress.
     */
    fun updateLyricGravityOffsetRowCount(count: Int) {
        if (mLyricGravityOffsetRowCount != count) {
            mLyricGravityOffsetRowCount = count
            updateOtherParams()
            updateScrollParams(currentProgress)
        }
    }

    /**
     * Overload without a watermark. It passes null, which removes any watermark set earlier.
     */
    fun config(
        lyric: NewLyricInfo?,
        progress: Int,
        smooth: Boolean = true,
        minimumProgress: Int = INVALID_PROGRESS,
        maximumProgress: Int = INVALID_PROGRESS
    ) {
        config(lyric, progress, smooth, minimumProgress, maximumProgress, null)
    }

    /**
     * A changed lyric or watermark rebuilds all rows at the new progress. In that case smooth is
     * ignored, because updateScrollParams applies the progress without animation. Otherwise a
     * change of progress or bounds goes through innerUpdateProgress. The bounds are stored before
     * either path runs, so the new clamp already applies.
     */
    fun config(
        lyric: NewLyricInfo?,
        progress: Int,
        smooth: Boolean = true,
        minimumProgress: Int = INVALID_PROGRESS,
        maximumProgress: Int = INVALID_PROGRESS,
        waterMark: LyricWaterMark? = null
    ) {
        var layout = false
        var invalidate = false
        if (mOriginalLyric != lyric) {
            mOriginalLyric = lyric
            layout = true
            // Called before the rows are rebuilt for the new lyric, so mDelegateSentences still
            // holds the old rows at this point.
            onOriginalLyricChanged(lyric)
        }
        if (mWaterMark != waterMark) {
            mWaterMark = waterMark
            layout = true
        }
        if (this.minimumProgress != minimumProgress) {
            this.minimumProgress = minimumProgress
            invalidate = true
        }
        if (this.maximumProgress != maximumProgress) {
            this.maximumProgress = maximumProgress
            invalidate = true
        }
        // Compares the raw progress, not the clamped one. innerUpdateProgress may still return
        // early when the clamped value equals currentProgress.
        if (currentProgress != progress) {
            invalidate = true
        }
        if (layout) {
            relayoutLyric(progress)
        } else if (invalidate) {
            innerUpdateProgress(progress, smooth, false)
        }
    }

    /**
     * Resets progress, scroll and row state, and resetLyric drops the rows and the scroll bounds.
     * mWaterMark and the sync targets are kept.
     */
    fun clear() {
        minimumProgress = INVALID_PROGRESS
        maximumProgress = INVALID_PROGRESS
        currentProgress = INVALID_PROGRESS
        mOriginalLyric = null
        mCurrentRowIndex = INVALID_ROW_INDEX
        mTotallyScrollY = 0
        mHopeScrollY = 0
        resetLyric()
    }

    /**
     * Always animates. With force false, a progress equal to the current one, after clamping, does
     * nothing.
     */
    fun updateProgress(progress: Int, force: Boolean = false) {
        innerUpdateProgress(progress, true, force)
    }

    private var lastTouchEventTimeMillis = 0L

    /**
     * Ignored while a finger is down. Zeroing lastTouchEventTimeMillis lets this call pass the
     * auto-scroll check. The new value then holds off automatic following until the animation ends
     * plus recoverProgressScrollInterval. For example, a 400 ms animation delays progress-driven
     * scrolling by about 1400 ms.
     */
    fun fakeDragToProgress(progress: Int) {
        if (isTouching) {
            Log.d("LyricView", "fakeDragToProgress failed because current is dragging.")
            return
        }
        lastTouchEventTimeMillis = 0
        val consumedAniamitonTimeMillis =
            innerUpdateProgress(progress, true, true).toLong()
        lastTouchEventTimeMillis = System.currentTimeMillis() + consumedAniamitonTimeMillis
    }

    final override fun computeScroll() {
        // Moves to the Scroller's current Y while it is running, and keeps requesting frames until
        // it finishes. A finished SCROLL just returns to NONE; a finished FLING may also snap to
        // the nearest row.
        if (!mSmoothScroller.isFinished && mSmoothScroller.computeScrollOffset()) {
            innerScrollTo(mSmoothScroller.currY)
            if (!mSmoothScroller.isFinished) {
                postInvalidateOnAnimation()
            } else {
                if (mScrollState == ScrollState.SCROLL) {
                    mScrollState = ScrollState.NONE
                } else if (mScrollState == ScrollState.FLING) {
                    mScrollState = ScrollState.NONE
                    if (mFlags and FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW == FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW) {
                        checkScrolledMatchRow()
                    }
                }
            }
        }
        // Called on every computeScroll, whether or not an animation is running.
        onComputeScroll()
    }

    //region draw impl
    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an exact height the spec is used as given. Otherwise the height is the vertical
        // padding plus maximumRowCount line spaces, and AT_MOST caps it.
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val hNeedSize = MeasureSpec.getSize(heightMeasureSpec)
        if (heightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Refreshes the font metrics first, so the line space reflects the current text size
            // and linePadding.
            updatePaintParams()
            val lineSpace = mFontMetrics.bottom - mFontMetrics.top + linePadding
            var needSizeH = this.paddingTop + this.paddingBottom
            if (maximumRowCount >= 0) {
                // Example: 3.5 rows with a line space of 50 px and 20 px of padding give 195 px. A
                // negative maximumRowCount leaves only the padding.
                needSizeH = (maximumRowCount * lineSpace + needSizeH).roundToInt()
            }
            if (heightMode == MeasureSpec.AT_MOST && hNeedSize > 0) {
                needSizeH = hNeedSize.coerceAtMost(needSizeH)
            }
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(needSizeH, MeasureSpec.EXACTLY)
            )
        }
    }

    final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Keeps the full size in mWH and the padded content box in mLTRB, using paddingStart and
        // paddingEnd as the horizontal insets. The rows are then rebuilt at the current progress.
        mWH[0] = w
        mWH[1] = h
        mLTRB[0] = paddingStart
        mLTRB[1] = paddingTop
        mLTRB[2] = w - paddingEnd
        mLTRB[3] = h - paddingBottom
        relayoutLyric(currentProgress)
    }

    final override fun draw(c: Canvas?) {
        if (c == null) return
        // The decoration's onDrawOver runs after super.draw and so paints above the lyrics. It
        // runs even when FLAG_ENABLED is clear, because only onDraw checks that flag.
        super.draw(c)
        itemDecoration?.onDrawOver(c, this)
    }

    final override fun onDraw(c: Canvas?) {
        if (c == null) return
        // When disabled, nothing is drawn, including the decoration's onDraw and
        // onDrawLyricFinished.
        if (mFlags and FLAG_ENABLED != FLAG_ENABLED) return
        itemDecoration?.onDraw(c, this)//绘制底层的样式相关
        // Once progress reaches the maximum, only the finished text is drawn and the lyric rows
        // are skipped.
        if (maximumProgress != INVALID_PROGRESS && currentProgress >= maximumProgress) {
            if (!mSingFinishedText.isNullOrEmpty()) {//先使用未使用的颜色
                configPaint(TextType.TEXT_TYPE_OTHERS, mTextPaint)
                drawCharSequence(
                    c,
                    mTextPaint,
                    mSingFinishedText.toString(),
                    mTextDrawX,
                    mContentCenterY + mTextYOffset
                )
            }
        } else {
            val originalLyric = mOriginalLyric
            val drawSentences: Array<SentenceDelegate>? = mDelegateSentences
            if (originalLyric == null || drawSentences.isNullOrEmpty()) {
                if (!mNoneLyricText.isNullOrEmpty()) {
                    configPaint(TextType.TEXT_TYPE_OTHERS, mTextPaint)
                    drawCharSequence(
                        c,
                        mTextPaint,
                        mNoneLyricText.toString(),
                        mTextDrawX,
                        mContentCenterY + mTextYOffset
                    )
                }
            } else {
                // Visible window in content coordinates: from the scroll offset to the scroll
                // offset plus the view height.
                val startScrollY = mTotallyScrollY
                val endScrollY = mTotallyScrollY + mWH[1]
                val drawingIntRange: IntProgression
                val orderTraversalChecker: SentenceRangeChecker
                // Picks the traversal direction nearer to the visible rows, as in
                // getCurrentScrolledToRowIndex. The checker given the window through updateRange
                // skips rows before the window. The first row found beyond the window ends the
                // loop. For example, going forward through the window 1000 to 1600, a row ending
                // at 980 is skipped and a row starting at 1620 stops the loop.
                if (abs(drawSentences[0].top - startScrollY) > abs(
                        drawSentences[drawSentences.lastIndex].bottom - endScrollY
                    )
                ) {
                    drawingIntRange = drawSentences.indices.reversed()
                    orderTraversalChecker =
                        mReversedOrderTraversalChecker.updateRange(
                            startScrollY,
                            endScrollY
                        )
                } else {
                    drawingIntRange = drawSentences.indices
                    orderTraversalChecker =
                        mOrderTraversalChecker.updateRange(startScrollY, endScrollY)
                }
                when (onProvideRenderMode()) {
                    RenderMode.LINE -> {
                        val currentProgress = currentProgress
                        val currentRowIndex = mCurrentRowIndex
                        // A row is drawn as used when marking is on and either it is the current
                        // row and progress has passed its start, or it lies before the current row
                        // and FLAG_ONLY_MARK_CURRENT_LINE is clear. For example, with the current
                        // row at 5, row 3 is used unless that flag is set.
                        val markUsedLyricFlag = this.mFlags and FLAG_MARK_USED_LYRIC == FLAG_MARK_USED_LYRIC
                        val markUnusedLyricFlag =
                            mFlags and FLAG_ONLY_MARK_CURRENT_LINE == 0//是否要同时标记播放和未播放
                        val strongMode = this.mFlags and FLAG_STRONG_MODE == FLAG_STRONG_MODE
                        for (originalSentenceIndex in drawingIntRange) {
                            val sentence = drawSentences[originalSentenceIndex]
                            if (orderTraversalChecker.isIn(sentence)) {
                                if (orderTraversalChecker.isOut(sentence)) {
                                    break
                                }
                                onDrawLineSentenceInLineMode(
                                    c,
                                    mTextPaint,
                                    sentence,
                                    mTextDrawX,
                                    mTotallyScrollY,
                                    markUsedLyricFlag &&
                                            (currentRowIndex == originalSentenceIndex &&
                                                    currentProgress > sentence.startProgressMillis ||
                                                    currentRowIndex > originalSentenceIndex && markUnusedLyricFlag),
                                    strongMode
                                )
                                onDrawSentenceFinished(
                                    c,
                                    sentence,
                                    mTextDrawX,
                                    mTotallyScrollY
                                )
                            }
                        }
                    }

                    RenderMode.WORD -> {
                        val currentProgress = currentProgress
                        val currentRowIndex = mCurrentRowIndex
                        val markUsedLyricFlag = mFlags and FLAG_MARK_USED_LYRIC == FLAG_MARK_USED_LYRIC
                        val markUnusedLyricFlag =
                            mFlags and FLAG_ONLY_MARK_CURRENT_LINE == 0//是否要同时标记播放和未播放
                        val strongMode = this.mFlags and FLAG_STRONG_MODE == FLAG_STRONG_MODE
                        for (originalSentenceIndex in drawingIntRange) {
                            val sentence = drawSentences[originalSentenceIndex]
                            if (orderTraversalChecker.isIn(sentence)) {
                                if (orderTraversalChecker.isOut(sentence)) {
                                    break
                                }
                                // Only the current row is coloured word by word from the progress.
                                // The other rows are coloured whole, using the same earlier-row
                                // rule as line mode.
                                if (markUsedLyricFlag) {
                                    if (currentRowIndex == originalSentenceIndex) {//指示行，看进度确定文本内容
                                        onDrawWordSentenceInWordMode(
                                            c,
                                            mTextPaint,
                                            sentence,
                                            mTextDrawX,
                                            mTotallyScrollY,
                                            currentProgress,
                                            strongMode
                                        )
                                    } else {//其他行，直接在位置结束之前，区分标记出未播放和已经播放的内容
                                        onDrawLineSentenceInWordMode(
                                            c,
                                            mTextPaint,
                                            sentence,
                                            mTextDrawX,
                                            mTotallyScrollY,
                                            markUnusedLyricFlag &&
                                                    currentRowIndex > originalSentenceIndex,
                                            strongMode
                                        )
                                    }
                                } else {//不区分播放和未播放，在位置结束前先使用未读颜色进行绘制
                                    onDrawLineSentenceInWordMode(
                                        c,
                                        mTextPaint,
                                        sentence,
                                        mTextDrawX,
                                        mTotallyScrollY,
                                        false,
                                        strongMode
                                    )
                                }
                                onDrawSentenceFinished(
                                    c,
                                    sentence,
                                    mTextDrawX,
                                    mTotallyScrollY
                                )
                            }
                        }
                    }

                    RenderMode.TEXT -> {
                        for (originalSentenceIndex in drawingIntRange) {
                            val sentence = drawSentences[originalSentenceIndex]
                            if (orderTraversalChecker.isIn(sentence)) {
                                if (orderTraversalChecker.isOut(sentence)) {
                                    break
                                }
                                // The hint row uses its own paint settings and baseline offset.
                                // All other rows are drawn with the plain text-mode style.
                                if (sentence.textType == TextType.TEXT_TYPE_USER_IMPORT_TEXT_HINT) {
                                    drawUserImportHintSentence(
                                        c,
                                        mTextPaint,
                                        sentence,
                                        mTextDrawX,
                                        mTotallyScrollY
                                    )
                                } else {
                                    onDrawLineSentenceInTextMode(
                                        c,
                                        mTextPaint,
                                        sentence,
                                        mTextDrawX,
                                        mTotallyScrollY
                                    )
                                }
                                onDrawSentenceFinished(
                                    c,
                                    sentence,
                                    mTextDrawX,
                                    mTotallyScrollY
                                )
                            }
                        }
                    }
                }
                // The indicator line is drawn last, over the rows. With a progress drawable and
                // FLAG_DRAW_ROW_INDICATOR_PROGRESS set, a time label sits at the right edge and
                // the line stops short of it.
                if (this.mFlags and FLAG_DRAW_CURRENT_ROW_INDICATOR == FLAG_DRAW_CURRENT_ROW_INDICATOR) {
                    val drawable = mIndicatorProgressDrawable
                    if (this.mFlags and FLAG_DRAW_ROW_INDICATOR_PROGRESS == FLAG_DRAW_ROW_INDICATOR_PROGRESS && drawable != null) {
                        // round = true picks the next row once the line is past the centre of the
                        // row it crosses, matching the row a snap would scroll to.
                        val currentSentence = findLyricSentence(
                            mIndicatorLineY.toFloat(),
                            mTotallyScrollY,
                            true
                        )
                        if (currentSentence != null) {
                            val progressText = indicatorProgressFormatter?.format(
                                currentSentence.startProgressMillis
                            ) ?: defaultFormatDurationMillis(currentSentence.startProgressMillis)
                            // Example: a 60.4 px label with 8 px start and 8 px end padding gives
                            // 76.4, rounded to 76, and never less than the minimum width.
                            val backgroundWidth =
                                (mIndicatorProgressPaint.measureText(progressText, 0, progressText.length) + mIndicatorProgressPaddingBackgroundStart + mIndicatorProgressPaddingBackgroundEnd)
                                    .roundToInt().coerceAtLeast(mIndicatorProgressDrawableMinimumWidth)
                            val backgroundHeight = (mIndicatorProgressFontMetrics.bottom - mIndicatorProgressFontMetrics.top).roundToInt()
                                .coerceAtLeast(mIndicatorProgressDrawableMinimumHeight)
                            // Integer halving: a height of 31 gives 15, so the drawable spans 30
                            // px centred on the line.
                            val centerVerticalOffset =
                                backgroundHeight / 2
                            drawable.setBounds(
                                mWH[0] - backgroundWidth,
                                mIndicatorLineY - centerVerticalOffset,
                                mWH[0],
                                mIndicatorLineY + centerVerticalOffset
                            )
                            drawable.draw(c)
                            // The indicator paint is right-aligned, so x is the drawable's right
                            // edge minus the end padding. The Y offset places the text's vertical
                            // middle on the line.
                            c.drawText(
                                progressText,
                                0,
                                progressText.length,
                                (drawable.getBounds().right - mIndicatorProgressPaddingBackgroundEnd).toFloat(),
                                mIndicatorLineY + mIndicatorProgressTextYOffset,
                                mIndicatorProgressPaint
                            )
                            c.drawLine(
                                0f, mIndicatorLineY.toFloat(),
                                (drawable.getBounds().left - mIndicatorProgressMarginLine).toFloat(), mIndicatorLineY.toFloat(),
                                mIndicatorLinePaint
                            )
                        } else {
                            c.drawLine(
                                0f, mIndicatorLineY.toFloat(),
                                mWH[0].toFloat(), mIndicatorLineY.toFloat(),
                                mIndicatorLinePaint
                            )
                        }
                    } else {
                        c.drawLine(
                            0f, mIndicatorLineY.toFloat(),
                            mWH[0].toFloat(), mIndicatorLineY.toFloat(),
                            mIndicatorLinePaint
                        )
                    }
                }
            }
        }
        // Runs after every drawn path: finished text, empty text or rows.
        onDrawLyricFinished(c, mTotallyScrollY)
    }

    /**
     * 根据强音占比计算文本绘制的Y偏移
     */
    protected fun calculateLyricTextDrawYOffset(strongModeFraction: Float): Float {
        // Passes the emphasis fraction, the normal baseline offset and the strong baseline offset
        // to mTools.evaluateFloat. Rows of different sizes therefore stay centred on their row's
        // textCenterY.
        return mTools.evaluateFloat(
            strongModeFraction,
            mTextYOffset,
            mStrongTextYOffset
        )
    }

    @ColorInt
    protected open fun onProvideUnusedTextColor(sentenceIndex: Int): Int = mUnusedTextColor

    @ColorInt
    protected open fun onProvideStrongUnusedTextColor(sentenceIndex: Int): Int =
        mStrongUnusedTextColor

    @ColorInt
    protected open fun onProvideUsedTextColor(sentenceIndex: Int): Int = mUsedTextColor

    @ColorInt
    protected open fun onProvideStrongUsedTextColor(sentenceIndex: Int): Int = mStrongUsedTextColor

    @IntDef(
        TextType.TEXT_TYPE_LYRIC,
        TextType.TEXT_TYPE_USER_IMPORT_TEXT_HINT,
        TextType.TEXT_TYPE_OTHERS,
        TextType.TEXT_TYPE_WATERMARK
    )
    annotation class TextType {
        companion object {
            const val TEXT_TYPE_LYRIC = 0
            const val TEXT_TYPE_USER_IMPORT_TEXT_HINT = 1
            const val TEXT_TYPE_OTHERS = 2
            const val TEXT_TYPE_WATERMARK = 3
        }
    }

    /**
     * 配置画笔
     */
    protected fun configPaint(
        @TextType
        textType: Int,
        paint: TextPaint,
        originalSentenceIndex: Int = 0,
        markedIsPlayed: Boolean = false,//是否已经播放：仅对歌词文本生效
        strongModeFraction: Float = 0f
    ) {
        // Fractions of exactly 0 or 1 use the plain normal or strong settings. Any value in
        // between passes both sizes and both colours to mTools, and bold switches to the strong
        // setting at 0.5. For example, 0.3 keeps the normal bold flag and 0.5 uses the strong one.
        when (textType) {
            TextType.TEXT_TYPE_USER_IMPORT_TEXT_HINT -> {
                paint.textSize = mUserImportLyricHintTextSize
                paint.color = mUserImportLyricHintTextColor
                paint.isFakeBoldText = mUserImportLyricHintTextBold
            }

            // Status texts and the watermark always use the normal size and the unused colour.
            // Without an index argument, the colour hook is asked for index 0.
            TextType.TEXT_TYPE_OTHERS, TextType.TEXT_TYPE_WATERMARK -> {
                paint.textSize = mTextSize
                paint.color = onProvideUnusedTextColor(originalSentenceIndex)
                paint.isFakeBoldText = mUnusedTextBold
            }

            else -> {
                if (strongModeFraction == 0f) {//无强音
                    paint.textSize = mTextSize
                    if (markedIsPlayed) {
                        paint.color = onProvideUsedTextColor(originalSentenceIndex)
                        paint.isFakeBoldText = mUsedTextBold
                    } else {
                        paint.color = onProvideUnusedTextColor(originalSentenceIndex)
                        paint.isFakeBoldText = mUnusedTextBold
                    }
                } else if (strongModeFraction == 1f) {//完全强音
                    paint.textSize = mStrongTextSize
                    if (markedIsPlayed) {
                        paint.color = onProvideStrongUsedTextColor(originalSentenceIndex)
                        paint.isFakeBoldText = mStrongUsedTextBold
                    } else {
                        paint.color = onProvideStrongUnusedTextColor(originalSentenceIndex)
                        paint.isFakeBoldText = mStrongUnusedTextBold
                    }
                } else {
                    paint.textSize = mTools.evaluateFloat(
                        strongModeFraction,
                        mTextSize,
                        mStrongTextSize
                    )
                    if (markedIsPlayed) {
                        paint.color = mTools.evaluateColor(
                            strongModeFraction,
                            onProvideUsedTextColor(originalSentenceIndex),
                            onProvideStrongUsedTextColor(originalSentenceIndex)
                        )
                        paint.isFakeBoldText =
                            if (strongModeFraction < 0.5f) mUsedTextBold else mStrongUsedTextBold
                    } else {
                        paint.color = mTools.evaluateColor(
                            strongModeFraction,
                            onProvideUnusedTextColor(originalSentenceIndex),
                            onProvideStrongUnusedTextColor(originalSentenceIndex)
                        )
                        paint.isFakeBoldText =
                            if (strongModeFraction < 0.5f) mUnusedTextBold else mStrongUnusedTextBold
                    }
                }
            }
        }
    }

    /**
     * 绘制文本
     */
    protected fun drawCharSequence(
        canvas: Canvas,
        paint: TextPaint,
        content: CharSequence,
        drawX: Float,
        drawY: Float,
        drawSentence: DrawSentence? = null
    ) {
        // The text paint is centre-aligned, so drawX is the horizontal centre of the text. The
        // measured width is cached on drawSentence only when one is passed.
        canvas.drawText(content, 0, content.length, drawX, drawY, paint)
        if (drawSentence != null) {
            //缓存下来已用于其他地方的业务
            drawSentence.preDrawContentWidth =
                paint.measureText(content, 0, content.length)
        }
    }

    /**
     * 在文本模式下，绘制一行歌词内容
     */
    protected open fun onDrawLineSentenceInTextMode(
        canvas: Canvas, textPaint: TextPaint,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int
    ) = drawLineSentence(canvas, textPaint, sentence, drawX, scrollY, false, false)

    /**
     * 在逐行模式下，绘制其中的一行歌词内容，是否已使用由参数决定
     */
    protected open fun onDrawLineSentenceInLineMode(
        canvas: Canvas, textPaint: TextPaint,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int, used: Boolean, strongMode: Boolean
    ) = drawLineSentence(canvas, textPaint, sentence, drawX, scrollY, used, strongMode)

    /**
     * 在逐字模式下，绘制其中的一行歌词内容，是否已使用由参数决定
     */
    protected open fun onDrawLineSentenceInWordMode(
        canvas: Canvas, textPaint: TextPaint,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int, used: Boolean, strongMode: Boolean
    ) = drawLineSentence(canvas, textPaint, sentence, drawX, scrollY, used, strongMode)

    /**
     * 在逐字模式下，绘制当前行歌词内容
     */
    protected open fun onDrawWordSentenceInWordMode(
        canvas: Canvas, textPaint: TextPaint,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int, progress: Int, strongMode: Boolean
    ) = drawWordSentence(canvas, textPaint, sentence, drawX, scrollY, progress, strongMode)

    /**
     * 绘制一行句子内容
     *
     * @param used  是否已使用
     * @param strongMode 是否是强调模式
     */
    protected fun drawLineSentence(
        canvas: Canvas, textPaint: TextPaint,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int, used: Boolean = false,
        strongMode: Boolean = false
    ) {
        // Returns without drawing if the delegate has no wrapped sub-lines. The paint is
        // configured once for the whole row, so all of its sub-lines share the same size, colour
        // and emphasis.
        val drawSentences = sentence.drawSentences ?: return
        val strongModeFraction = if (!strongMode) 0f else calculateStrongModeFraction(sentence)
        configPaint(
            sentence.textType,
            textPaint,
            sentence.originalSentenceIndex,
            used,
            strongModeFraction
        )
        val textDrawYOffet = calculateLyricTextDrawYOffset(strongModeFraction)
        // This loop variable shadows the sentence parameter and refers to each wrapped sub-line.
        for (sentence in drawSentences) {
            drawCharSequence(
                canvas,
                textPaint,
                sentence.content,
                drawX,
                sentence.textCenterY - scrollY + textDrawYOffet,
                sentence
            )
        }
    }

    /**
     * Draws the hint row with the hint paint and the fixed hint baseline offset, without emphasis
     * and always as unplayed.
     */
    protected fun drawUserImportHintSentence(
        canvas: Canvas, textPaint: TextPaint,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int
    ) {
        val drawSentences = sentence.drawSentences ?: return
        configPaint(
            TextType.TEXT_TYPE_USER_IMPORT_TEXT_HINT,
            textPaint,
            sentence.originalSentenceIndex,
            false,
            0f
        )
        for (sentence in drawSentences) {
            drawCharSequence(
                canvas,
                textPaint,
                sentence.content,
                drawX,
                sentence.textCenterY - scrollY + mUserImportLyricHintTextYOffset,
                sentence
            )
        }
    }

    /**
     * 绘制一行句子内容
     */
    protected fun drawWordSentence(
        canvas: Canvas, textPaint: TextPaint,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int, progress: Int, strongMode: Boolean
    ) {
        // Each wrapped sub-line is handled separately. A sub-line whose end time is at or before
        // the progress is fully played. One that has started but not ended is split. One that has
        // not started yet is unplayed.
        val drawSentences = sentence.drawSentences ?: return
        val strongModeFraction = if (!strongMode) 0f else calculateStrongModeFraction(sentence)
        val textDrawYOffet = calculateLyricTextDrawYOffset(strongModeFraction)
        for (drawSentence in drawSentences) {
            val textCenterY = drawSentence.textCenterY - scrollY + textDrawYOffet
            if (drawSentence.endTime <= progress) {//绘制已经播放内容
                configPaint(
                    sentence.textType,
                    textPaint,
                    sentence.originalSentenceIndex,
                    true,
                    strongModeFraction
                )
                drawCharSequence(
                    canvas,
                    textPaint,
                    drawSentence.content,
                    drawX,
                    textCenterY,
                    drawSentence
                )
            } else {
                if (drawSentence.startTime < progress) {//分开绘制已经播放和未播放内容
                    //绘制播放内容
                    configPaint(
                        sentence.textType,
                        textPaint,
                        sentence.originalSentenceIndex,
                        true,
                        strongModeFraction
                    )
                    // The whole width is measured with the played style and cached before the
                    // split is computed.
                    val wholeLineWidth = textPaint.measureText(drawSentence.content)
                    drawSentence.preDrawContentWidth = wholeLineWidth

                    // Adds the full widths of finished words and a proportional share of the word
                    // in progress, then stops. For example, words 30 px wide spanning 1000 to 1400
                    // ms and 1400 to 2000 ms, at progress 1700 with a totalTime of 600, give 30 +
                    // 30 × 0.5 = 45.
                    var preCharsWidth = 0f
                    for (word in drawSentence.lrcWords) {
                        if (word.endTime <= progress) {
                            preCharsWidth += textPaint.measureText(word.content)
                        } else if (word.startTime >= progress) {
                            break
                        } else {
                            val fraction = (progress - word.startTime) / word
                                .totalTime.toFloat()
                            preCharsWidth +=
                                textPaint.measureText(word.content) * fraction
                            break
                        }
                    }
                    // The text is centred on mTextDrawX, so its left edge is the centre minus half
                    // the width. A centre of 540, a width of 200 and 45 px played put the split at
                    // 485.
                    val startPlayedX =
                        mTextDrawX - wholeLineWidth / 2 + preCharsWidth
                    canvas.save()
                    // Played colour to the left of the split. The second pass repaints the same
                    // text in the unplayed colour clipped to the right of the split. The played
                    // pass does not recache the width, since it was already stored above.
                    canvas.clipRect(0f, 0f, startPlayedX, mWH[1].toFloat())
                    drawCharSequence(
                        canvas,
                        textPaint,
                        drawSentence.content,
                        drawX,
                        textCenterY
                    )
                    canvas.restore()

                    //绘制未播放的文本
                    configPaint(
                        sentence.textType,
                        textPaint,
                        sentence.originalSentenceIndex,
                        false,
                        strongModeFraction
                    )
                    canvas.save()
                    canvas.clipRect(startPlayedX, 0f, mWH[0].toFloat(), mWH[1].toFloat())
                    drawCharSequence(
                        canvas,
                        textPaint,
                        drawSentence.content,
                        drawX,
                        textCenterY
                    )
                    canvas.restore()
                } else {//绘制未播放内容
                    configPaint(
                        sentence.textType,
                        textPaint,
                        sentence.originalSentenceIndex,
                        false,
                        strongModeFraction
                    )
                    drawCharSequence(
                        canvas,
                        textPaint,
                        drawSentence.content,
                        drawX,
                        textCenterY,
                        drawSentence
                    )
                }
            }
        }
    }

    //在歌词界面，绘制单句歌词完成后，回调
    protected open fun onDrawSentenceFinished(
        canvas: Canvas,
        sentence: SentenceDelegate, drawX: Float,
        scrollY: Int
    ) {
    }

    //在歌词界面，绘制歌词完成后，回调
    protected open fun onDrawLyricFinished(canvas: Canvas, scrollY: Int) {}

    //重新绘制歌词，构造绘制对象完成
    protected open fun onRelayoutDelegateSentences(sentences: Array<SentenceDelegate>?) {}

    //config的时候，如果originalLyric不一致，则回调
    protected open fun onOriginalLyricChanged(lyric: NewLyricInfo?) {}

    //非文本模式下，是否强制使用填充内容的滚动范围
    protected open fun isForceUseFillContentScrollRange(): Boolean = false

    //在computeScroll的时候回调
    protected open fun onComputeScroll() {}

    //文本画笔参数更新后回调
    protected open fun onTextPaintParamsUpdated(
        fontMetrics: Paint.FontMetrics,
        strongFontMetrics: Paint.FontMetrics,
        linePadding: Int,
        autoFeedLinePadding: Int
    ) {
    }
    //endregion

    //region scroll impl
    inner class SentenceOrderTraversalRangeChecker : SentenceRangeChecker() {
        /**
         * For a forward pass, a row is inside once its bottom reaches the window start, and out
         * once its top passes the window end.
         */
        override fun isIn(param: SentenceDelegate): Boolean =
            param.bottom >= top

        override fun isOut(param: SentenceDelegate): Boolean =
            param.top > bottom
    }

    inner class SentenceReverseOrderTraversalRangeChecker : SentenceRangeChecker() {
        /**
         * For a reverse pass, the same test is mirrored: a row is inside once its top is above the
         * window end, and out once its bottom is above the window start.
         */
        override fun isIn(param: SentenceDelegate): Boolean =
            param.top <= bottom

        override fun isOut(param: SentenceDelegate): Boolean =
            param.bottom < top
    }

    /**
     * 计算强音模式的占比
     */
    private fun calculateStrongModeFraction(sentence: SentenceDelegate): Float {
        // The focus is the indicator line in content coordinates, plus the overshoot stored in
        // mStrongIndicatorOffset. The result is 1 - distance / height between the gravity edge and
        // the focus, and 0 once that distance reaches the row height. For TOP with a height of 60
        // and the focus at 1000, a top at 1000 gives 1, a top at 970 gives 0.5, and a top at 1060
        // gives 0.
        return when (mLyricGravity) {
            LyricGravity.CENTER -> {
                val indicatorFocusY = mIndicatorLineY + mTotallyScrollY + mStrongIndicatorOffset
                if (sentence.top >= indicatorFocusY + sentence.height / 2f
                    || sentence.bottom <= indicatorFocusY - sentence.height / 2f
                ) 0f
                else {
                    1f - abs(sentence.center - indicatorFocusY) / sentence.height
                }
            }

            LyricGravity.BOTTOM -> {
                val indicatorFocusY = mIndicatorLineY + mTotallyScrollY + mStrongIndicatorOffset
                if (sentence.top >= indicatorFocusY || sentence.bottom <= indicatorFocusY - sentence.height) 0f
                else {
                    1f - abs(sentence.bottom - indicatorFocusY) / sentence.height
                }
            }

            else -> {
                val indicatorFocusY = mIndicatorLineY + mTotallyScrollY + mStrongIndicatorOffset
                if (sentence.top >= indicatorFocusY + sentence.height || sentence.bottom <= indicatorFocusY) 0f
                else {
                    1f - abs(sentence.top - indicatorFocusY) / sentence.height
                }
            }
        }
    }

    /**
     * 根据播放进度，强制滚动到应该显示的位置
     */
    private fun innerUpdateProgress(progress: Int, smooth: Boolean, force: Boolean): Int {
        // Clamps the progress into the bounds that are set and returns the animation duration in
        // ms, or 0. For example, with a minimum of 5000 and a maximum of 180000, a progress of
        // 3000 becomes 5000.
        var targetProgress =
            if (minimumProgress == INVALID_PROGRESS) progress else minimumProgress.coerceAtLeast(progress)
        targetProgress =
            if (maximumProgress == INVALID_PROGRESS) targetProgress else targetProgress.coerceAtMost(maximumProgress)
        // Without force, an unchanged clamped progress does nothing.
        if (!force && currentProgress == targetProgress) return 0
        currentProgress = targetProgress
        // At the maximum, onDraw shows the finished text, so no row is chosen and nothing scrolls.
        if (targetProgress == maximumProgress) {
            //显示歌词完成
            postInvalidateOnAnimation()
            return 0
        }
        val originalLyric = mOriginalLyric
        val drawSentences: Array<SentenceDelegate>? = mDelegateSentences
        if (originalLyric == null || drawSentences.isNullOrEmpty()) {
            postInvalidateOnAnimation()
            return 0
        }
        // TEXT mode stores the progress but neither selects a row nor scrolls.
        if (onProvideRenderMode() != RenderMode.TEXT) {
            var currentDelegate = drawSentences[0]
            var currentSentenceIndex = 0
            // Chooses the last row whose start is at or before the progress, and stops at the
            // first later one, so the rows are expected in rising start order. Before the first
            // start the choice stays at row 0. Example: with a watermark from 0 to 8000 and the
            // next row starting at 10000, progress 9000 selects that next row because the
            // watermark has ended.
            for ((index, sentence) in drawSentences.withIndex()) {
                if (sentence.startProgressMillis <= targetProgress) {
                    if (currentDelegate.textType == TextType.TEXT_TYPE_WATERMARK
                        && currentDelegate.endProgressMillis <= targetProgress
                        && drawSentences.size > index + 1
                    ) {
                        //水印已结束，则求下一行
                        currentDelegate = drawSentences[index + 1]
                        currentSentenceIndex = index + 1
                    } else {
                        //求当前行
                        currentDelegate = sentence
                        currentSentenceIndex = index
                    }
                } else {
                    break
                }
            }
            //区分current当前播放的和scrollToY滚到屏幕其他的
            mCurrentRowIndex = currentSentenceIndex
            // Auto-scrolling is skipped while the view is dragged and within
            // recoverProgressScrollInterval of the last touch. The colours still update through
            // the redraw below.
            val updateViewInvisible = (mScrollState != ScrollState.DRAG
                    && System.currentTimeMillis() - lastTouchEventTimeMillis > recoverProgressScrollInterval)
            if (updateViewInvisible) {
                // Target scroll Y that brings the row's gravity edge to the indicator position:
                // top plus scrollYOffset, centre minus half the content height, or bottom minus
                // the full content height, shifted by mLyricGravityOffsetY. Example for CENTER: a
                // centre of 1300, an offset of 0 and a content height of 600 give 1000.
                val finalY = when (mLyricGravity) {
                    LyricGravity.CENTER ->
                        currentDelegate.center + currentDelegate.scrollYOffset -
                                ((mLTRB[3] - mLTRB[1]) / 2f).roundToInt()

                    LyricGravity.BOTTOM ->
                        currentDelegate.bottom + currentDelegate.scrollYOffset - (mLTRB[3] - mLTRB[1])

                    else ->
                        currentDelegate.top + currentDelegate.scrollYOffset
                } + mLyricGravityOffsetY
                var startAnimationTimeMillis = 0
                val scrolled = if (smooth) {
                    startAnimationTimeMillis = smoothScrollTo(finalY)
                    startAnimationTimeMillis > 0
                } else {
                    innerScrollTo(finalY)
                }
                // When the position did not change, the used and unused colours still need a
                // redraw to follow the new progress.
                if (!scrolled && mFlags and FLAG_MARK_USED_LYRIC == FLAG_MARK_USED_LYRIC) {
                    //未触发滚动，则进行强制绘制未播放和已播放
                    postInvalidateOnAnimation()
                }
                return startAnimationTimeMillis
            } else {
                postInvalidateOnAnimation()
                return 0
            }
        }
        return 0
    }

    /**
     * Animation time is |dy| × 1000 / screen height, capped at mMaximumSmoothScrollDuration. On a
     * 2000 px screen, 500 px takes 250 ms and 3000 px is capped at 1000 ms. A running fling is
     * aborted first. The method returns the Scroller duration, or 0 when there is nothing to move.
     */
    private fun smoothScrollTo(finalY: Int): Int {
        var startAnimationTimeMillis = 0
        if (mScrollState == ScrollState.FLING) {
            abortScroll()
        }
        if (mSmoothScroller.isFinished) {//已经结束滚动
            val dy = finalY - mHopeScrollY
            if (dy != 0) {
                mSmoothScroller.startScroll(
                    0, mHopeScrollY,
                    0, dy,
                    mMaximumSmoothScrollDuration.coerceAtMost(
                        (abs(dy) * mScrollSpeedPerPixel).roundToInt()
                    )
                )
                startAnimationTimeMillis = mSmoothScroller.duration
                mScrollState = ScrollState.SCROLL
                postInvalidateOnAnimation()
            }
        } else {//正处于滚动动画中
            // During an animation the new target is compared with the Scroller's current end. A
            // target further along the same direction extends the running animation, with no cap
            // on the added time. A target behind the current position aborts it and starts again
            // from mHopeScrollY.
            val dy = finalY - mSmoothScroller.finalY
            if (dy != 0) {
                if (mSmoothScroller.finalY > mSmoothScroller.startY) {//向下正在滚动
                    if (finalY > mSmoothScroller.currY) {
                        mSmoothScroller.setFinalY(finalY)
                        mSmoothScroller.extendDuration(
                            (abs(dy) * mScrollSpeedPerPixel).roundToInt()
                        )
                        startAnimationTimeMillis = mSmoothScroller.duration
                        mScrollState = ScrollState.SCROLL
                    } else {
                        abortScroll()
                        val dy2 = finalY - mHopeScrollY
                        if (dy2 != 0) {
                            mSmoothScroller.startScroll(
                                0, mHopeScrollY,
                                0, dy2,
                                mMaximumSmoothScrollDuration.coerceAtMost(
                                    (abs(dy2) * mScrollSpeedPerPixel).roundToInt()
                                )
                            )
                            startAnimationTimeMillis = mSmoothScroller.duration
                            mScrollState = ScrollState.SCROLL
                            postInvalidateOnAnimation()
                        }
                    }
                } else {//向上正在滚动
                    if (finalY < mSmoothScroller.currY) {
                        mSmoothScroller.setFinalY(finalY)
                        mSmoothScroller.extendDuration(
                            (abs(dy) * mScrollSpeedPerPixel).roundToInt()
                        )
                        startAnimationTimeMillis = mSmoothScroller.duration
                        mScrollState = ScrollState.SCROLL
                    } else {
                        abortScroll()
                        val dy2 = finalY - mHopeScrollY
                        if (dy2 != 0) {
                            mSmoothScroller.startScroll(
                                0, mHopeScrollY,
                                0, dy2,
                                mMaximumSmoothScrollDuration.coerceAtMost(
                                    (abs(dy2) * mScrollSpeedPerPixel).roundToInt()
                                )
                            )
                            startAnimationTimeMillis = mSmoothScroller.duration
                            mScrollState = ScrollState.SCROLL
                            postInvalidateOnAnimation()
                        }
                    }
                }
            }
        }
        return startAnimationTimeMillis
    }

    /**
     * Only starts from the NONE state; ACTION_UP resets the state to NONE just before calling
     * this. The fling is bounded by the mode's scroll bounds, and computeScroll moves the content
     * as it runs.
     */
    private fun fling(velocityY: Int) {
        if (mScrollState != ScrollState.NONE) {
            return
        }
        if (mFlags and FLAG_FILL_VIEW == FLAG_FILL_VIEW) {
            mSmoothScroller.fling(
                0,
                mHopeScrollY,
                0,
                velocityY,
                0,
                0,
                mMinimumScrollY,
                mMaximumScrollY
            )
            mScrollState = ScrollState.FLING
        } else {
            mSmoothScroller.fling(
                0,
                mHopeScrollY,
                0,
                velocityY,
                0,
                0,
                mMinimumScrollY,
                mMaximumScrollY
            )
            mScrollState = ScrollState.FLING
        }
        postInvalidateOnAnimation()
    }

    /**
     * Snaps to the row under the indicator line, moving on to the next row when the line is past
     * its centre. It uses the same target formula as innerUpdateProgress, and only animates when
     * the target differs from mHopeScrollY.
     */
    private fun checkScrolledMatchRow() {
        val targetSentence =
            findLyricSentence(mIndicatorLineY.toFloat(), mTotallyScrollY, true)
        if (targetSentence != null) {
            val finalY = when (mLyricGravity) {
                LyricGravity.CENTER -> {
                    targetSentence.center + targetSentence
                        .scrollYOffset - ((mLTRB[3] - mLTRB[1]) / 2f).roundToInt()
                }

                LyricGravity.BOTTOM -> {
                    targetSentence.bottom + targetSentence
                        .scrollYOffset - (mLTRB[3] - mLTRB[1])
                }

                else -> {
                    targetSentence.top + targetSentence
                        .scrollYOffset
                }
            } + mLyricGravityOffsetY
            if (finalY != mHopeScrollY) {
                smoothScrollTo(finalY)
            }
        }
    }

    /**
     * y is view-relative and is converted to content coordinates by adding scrollY. Returns null
     * when the point falls outside every row. With round, a row spanning 1000 to 1060 (centre
     * 1030) yields the next row for a target of 1045 and itself for 1020. The last row never
     * rounds forward.
     */
    protected fun findLyricSentence(
        y: Float,
        scrollY: Int,
        round: Boolean = false
    ): SentenceDelegate? {
        val targetY = y + scrollY
        val drawSentences: Array<SentenceDelegate>? = mDelegateSentences
        if (drawSentences.isNullOrEmpty()) {
            return null
        }
        for ((index, sentence) in drawSentences.withIndex()) {
            if (sentence.top <= targetY && sentence.bottom >= targetY) {
                return if (round && sentence.center < targetY && drawSentences.size > index + 1) {
                    drawSentences[index + 1]
                } else sentence
            }
        }
        return null
    }

    /**
     * Returns the first delegate built from the given sentence index, which is the first wrapped
     * row of a sentence, or null if there is none.
     */
    protected fun findDelegateLyricSentenceFirstRow(originalRowIndex: Int): SentenceDelegate? {
        val drawSentences: Array<SentenceDelegate>? = mDelegateSentences
        if (drawSentences.isNullOrEmpty()) {
            return null
        }
        for (sentence in drawSentences) {
            if (sentence.originalSentenceIndex == originalRowIndex) {
                return sentence
            }
        }
        return null
    }

    private fun abortScroll() {
        // The state is reset to NONE even if no animation was running, including from DRAG.
        if (!mSmoothScroller.isFinished()) {
            mSmoothScroller.abortAnimation()
        }
        mScrollState = ScrollState.NONE
    }

    /**
     * Clamps the move to the fill-content range and returns the actual change of mTotallyScrollY,
     * after this clamp and innerScrollTo's own. For example, from 100 with dy 50 and a fill
     * maximum of 120, it returns 20.
     */
    protected fun innerFillViewScrollBy(dy: Int): Int {
        val oldScrollY: Int = mTotallyScrollY
        innerScrollTo(
            mFillContentMinimumScrollY.coerceAtLeast(oldScrollY + dy)
                .coerceAtMost(mFillContentMaximumScrollY)
        )
        return mTotallyScrollY - oldScrollY
    }

    protected fun innerFillViewScrollTo(y: Int): Int {
        val oldScrollY: Int = mTotallyScrollY
        innerScrollTo(
            mFillContentMinimumScrollY.coerceAtLeast(y)
                .coerceAtMost(mFillContentMaximumScrollY)
        )
        return mTotallyScrollY - oldScrollY
    }

    /**
     * Clamps the new position to the scroll bounds and keeps the part beyond a bound as consumedY,
     * which is negative at the top. From 50 with dy -80 and a minimum of 0, consumedY is -30 and
     * the view moves by -50. The return value is the on-screen offset reported by the nested
     * dispatch, which onTouchEvent subtracts from mPreTouchY.
     */
    private fun innerNestedScrollBy(dy: Int): Int {
        val scrollByY: Int
        val consumedY: Int
        if (dy != 0) {
            var newY = mHopeScrollY + dy
            val oldScrollY = mHopeScrollY
            if (newY < mMinimumScrollY) {
                consumedY = newY - mMinimumScrollY
                newY = mMinimumScrollY
                scrollByY = newY - oldScrollY
            } else if (newY > mMaximumScrollY) {
                consumedY = (newY - mMaximumScrollY).also {
                    newY = mMaximumScrollY
                }
                scrollByY = newY - oldScrollY
            } else {
                consumedY = 0
                scrollByY = dy
            }
            innerScrollTo(newY)
            return innerDispatchNestedScroll(scrollByY, consumedY)
        }
        return 0
    }

    /**
     * 滚动到指定位置，左上角为坐标系原点
     */
    private fun innerScrollTo(y: Int): Boolean {
        // mHopeScrollY keeps the requested position before clamping and is what sync targets
        // receive. mTotallyScrollY is the clamped position that is drawn. In fill mode the amount
        // clamped away is kept in mStrongIndicatorOffset, so emphasis can still move when the
        // content cannot. For example, y = 900 with a fill maximum of 800 draws at 800 with an
        // offset of 100. Returns true when a redraw was requested.
        var toReturn = false
        val oldStrongIndicatorOffset = mStrongIndicatorOffset
        if (mHopeScrollY != y) {
            mHopeScrollY = y
            val iterator = mBindingScrollViews.iterator()
            while (iterator.hasNext()) {
                val reference = iterator.next()
                if (reference == null) {
                    iterator.remove()
                    continue
                }
                val view = reference.get()
                if (view == null) {
                    iterator.remove()
                    continue
                }
                view.innerScrollTo(y)
            }
        }
        val newScrollY: Int = if (mFlags and FLAG_FILL_VIEW == FLAG_FILL_VIEW) {
            y.coerceAtLeast(mFillContentMinimumScrollY)
                .coerceAtMost(mFillContentMaximumScrollY)
                .also {
                    mStrongIndicatorOffset = (y - it).toFloat()
                }
        } else {
            y.coerceAtLeast(mMinimumScrollY)
                .coerceAtMost(mMaximumScrollY)
                .also {
                    mStrongIndicatorOffset = 0f
                }
        }
        if (mTotallyScrollY != newScrollY) {
            mTotallyScrollY = newScrollY
            postInvalidateOnAnimation()
            toReturn = true
        } else {
            // Even when the drawn position does not change, a new overshoot changes the emphasis,
            // so a redraw is needed in strong mode.
            if (oldStrongIndicatorOffset != mStrongIndicatorOffset) {
                if (mFlags and FLAG_STRONG_MODE == FLAG_STRONG_MODE) {
                    postInvalidateOnAnimation()
                    toReturn = true
                }
            }
        }
        return toReturn
    }

    /**
     * Exists only between ACTION_DOWN and ACTION_UP or CANCEL of a gesture that began with nested
     * scrolling enabled. Null means no nested dispatch.
     */
    private var mNestedScrollHelper: NestedScrollingChildHelper? = null

    private fun innerStartNestedScroll() {
        // A new helper is made for each gesture, and innerStopNestedScroll or ACTION_UP clears it
        // again.
        val helper = NestedScrollingChildHelper(this)
        helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
        mNestedScrollHelper = helper
    }

    /**
     * First offers availableY to the parent as a pre-scroll. Then it reports consumedY plus
     * whatever the parent took as consumed, and the rest as unconsumed. The return value is the
     * sum of the two window offsets reported in mScrollOffset.
     */
    private fun innerDispatchNestedScroll(consumedY: Int, availableY: Int): Int {
        var offsetY = 0
        val helper = mNestedScrollHelper
        if (helper != null) {
            helper.dispatchNestedPreScroll(
                0,
                availableY, mConsumedDxy, mScrollOffset,
                ViewCompat.TYPE_TOUCH
            )
            offsetY += mScrollOffset[1]
            val unconsumedY = availableY - mConsumedDxy[1]
            helper.dispatchNestedScroll(
                0,
                consumedY + mConsumedDxy[1], 0,
                unconsumedY, mScrollOffset,
                ViewCompat.TYPE_TOUCH
            )
            offsetY += mScrollOffset[1]
        }
        return offsetY
    }

    private fun innerStopNestedScroll() {
        val helper = mNestedScrollHelper
        mNestedScrollHelper = null
        helper?.stopNestedScroll(ViewCompat.TYPE_TOUCH)
    }

    /**
     * Per-gesture touch state. mProcessed* accumulate absolute movement, and mPre* hold the
     * previous event position used to compute deltas.
     */
    private var mPreTouchX = 0f
    private var mProcessedDeltaX = 0f
    private var mTouchDownX = 0f
    private var mPreTouchY = 0f
    private var mProcessedDeltaY = 0f
    private var mTouchDownY = 0f
    /**
     * Distance in px that decides when a horizontal swipe gives control back to the parent. With
     * the default of 0, control is never given back, because accumulated vertical movement is
     * never below 0.
     */
    private var mTouchHorizontalMoveOutRange = 0f
    private var mTouchVelocityTracker: VelocityTracker? = null
    private var isAvailableClick = false
    private var isRequestDisallowIntercepting = false
    private var isTouching = false
    private var mTouchDownTime = 0L
    private var mTouchScrollStartedScrollY = 0
    /**
     * Reused output arrays for the nested scroll dispatch calls, so each move event does not
     * allocate new ones.
     */
    private val mConsumedDxy by lazy {
        IntArray(2)
    }
    private val mScrollOffset by lazy {
        IntArray(2)
    }

    /**
     * Reuses one tracker across gestures by clearing it. releaseTouchVelocityTracker recycles it
     * at the end of a gesture and on detach.
     */
    private fun initTouchVelocityTracker() {
        if (mTouchVelocityTracker == null) {
            mTouchVelocityTracker = VelocityTracker.obtain()
        } else {
            mTouchVelocityTracker!!.clear()
        }
    }

    private fun recordTouchVelocityTracker(e: MotionEvent) {
        if (mTouchVelocityTracker != null) {
            mTouchVelocityTracker!!.addMovement(e)
        }
    }

    /**
     * computeCurrentVelocity(1000) gives pixels per second. The result is positive when the finger
     * moves down, and ACTION_UP negates it to get the scroll direction.
     */
    private fun computeTouchVelocity(): Float =
        if (mTouchVelocityTracker == null) 0f else {
            mTouchVelocityTracker!!.computeCurrentVelocity(1000)
            mTouchVelocityTracker!!.yVelocity
        }

    private fun releaseTouchVelocityTracker() {
        val sTempTracker = mTouchVelocityTracker
        mTouchVelocityTracker = null
        if (sTempTracker != null) {
            sTempTracker.clear()
            sTempTracker.recycle()
        }
    }

    /**
     * @return false时，处理滚动事件，否则由子业务进行自己处理
     */
    protected open fun onShouldProcessTouchEvent(event: MotionEvent, scrollY: Int): Boolean {
        // Returning true makes onTouchEvent treat the event as handled without dragging. Any
        // running scroll has already been aborted at that point.
        return false
    }

    /**
     * Runs just before performClick, with the tap position and the current scroll offset, for
     * example to find the tapped row through findLyricSentence.
     */
    protected open fun onPrePerformClick(x: Float, y: Float, scrollY: Int) {}

    /**
     * When touch is enabled, every event aborts any scroll or fling and is copied to
     * touchBindingView. The state is DRAG from each event until ACTION_UP or CANCEL resets it.
     * When touch is disabled, the event goes to the default View handling.
     */
    final override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || !isTouchEnabled()) {
            return super.onTouchEvent(event)
        }
        abortScroll()
        if (onShouldProcessTouchEvent(event, mTotallyScrollY)) {
            return true
        }
        touchBindingView?.onTouchEvent(event)
        mScrollState = ScrollState.DRAG
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                // Keeps the parent from stealing the gesture until a horizontal swipe is detected
                // in ACTION_MOVE.
                parent?.requestDisallowInterceptTouchEvent(true)
                isRequestDisallowIntercepting = true
                mTouchDownX = event.x
                mPreTouchX = mTouchDownX
                mTouchDownY = event.y
                mPreTouchY = mTouchDownY
                mProcessedDeltaX = 0f
                mProcessedDeltaY = 0f
                isAvailableClick = true
                mTouchDownTime = System.currentTimeMillis()
                initTouchVelocityTracker()
                recordTouchVelocityTracker(event)
                if (mFlags and FLAG_NESTED_SCROLL_ENABLE == FLAG_NESTED_SCROLL_ENABLE) {
                    innerStartNestedScroll()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y
                // Finger deltas are negated so that dragging up moves the content up, increasing
                // the scroll offset.
                val dy = -(moveY - mPreTouchY)
                val dx = -(moveX - mPreTouchX)
                mProcessedDeltaY += abs(dy)
                mProcessedDeltaX += abs(dx)
                // Gives the gesture back to the parent once horizontal travel reaches the
                // threshold while vertical travel is still below it, for example 30 px sideways
                // and 5 px vertically with a 24 px threshold.
                if (mProcessedDeltaY < mTouchHorizontalMoveOutRange && isRequestDisallowIntercepting
                    && mProcessedDeltaX >= mTouchHorizontalMoveOutRange
                ) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                    isRequestDisallowIntercepting = false
                }
                // After 8 dp of travel on either axis the gesture is no longer a click. The scroll
                // callbacks start, and the offsets reported to onTouchScrolling are measured from
                // this scroll position.
                if (isAvailableClick && (mProcessedDeltaY >= mAvailableClickRange || mProcessedDeltaX >= mAvailableClickRange)) {
                    isAvailableClick = false
                    mTouchScrollStartedScrollY = mTotallyScrollY
                    touchScrollListener?.onTouchScrollStarted()
                }
                mPreTouchY = moveY
                mPreTouchX = moveX
                mScrollOffset[0] = 0
                mScrollOffset[1] = 0
                // Subtracting the parent's offset keeps the next delta relative to the view's new
                // position on screen, so the drag does not double count when a nested parent moves
                // the view.
                mPreTouchY -= innerNestedScrollBy(dy.toInt())
                recordTouchVelocityTracker(event)
                if (!isAvailableClick) {
                    touchScrollListener?.onTouchScrolling(
                        mTotallyScrollY - mTouchScrollStartedScrollY
                    )
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val moveY = event.y
                parent?.requestDisallowInterceptTouchEvent(false)
                isRequestDisallowIntercepting = false
                val dy = -(moveY - mPreTouchY)
                mPreTouchY = moveY
                mScrollOffset[0] = 0
                mScrollOffset[1] = 0
                mPreTouchY -= innerNestedScrollBy(dy.toInt())
                val helper = mNestedScrollHelper
                mNestedScrollHelper = null
                val velocityY: Float
                helper?.stopNestedScroll(ViewCompat.TYPE_TOUCH)
                mScrollState = ScrollState.NONE
                // A click needs ACTION_UP, travel below the click range, and release before the
                // long-press timeout. CANCEL, long presses and scrolls report onTouchScrollEnded
                // instead.
                if (event.actionMasked == MotionEvent.ACTION_UP && isAvailableClick && System.currentTimeMillis() - mTouchDownTime < ViewConfiguration
                        .getLongPressTimeout()
                ) {
                    onPrePerformClick(event.x, event.y, mTotallyScrollY)
                    performClick()
                } else {
                    touchScrollListener?.onTouchScrollEnded()
                }
                isTouching = false
                // Starts the recoverProgressScrollInterval window, in which progress updates do
                // not auto-scroll.
                lastTouchEventTimeMillis = System.currentTimeMillis()
                velocityY = -computeTouchVelocity()
                releaseTouchVelocityTracker()
                // A release with any vertical velocity flings. A release with exactly zero
                // velocity snaps to a row when that flag is set.
                if (velocityY != 0f) {
                    fling(velocityY.toInt())
                } else {
                    if (mFlags and FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW == FLAG_SHOULD_TOUCH_SCROLL_MATCH_ROW) {
                        checkScrolledMatchRow()
                    }
                }
            }
        }
        return true
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycles the tracker if the view is detached in the middle of a gesture.
        releaseTouchVelocityTracker()
    }

    private fun isTouchEnabled(): Boolean {
        // Touch needs FLAG_ENABLED and a lyric. In TEXT mode touch is then allowed even without
        // FLAG_ENABLE_TOUCH.
        return mFlags and FLAG_ENABLED == FLAG_ENABLED
                && mOriginalLyric != null
                && (mFlags and FLAG_ENABLE_TOUCH == FLAG_ENABLE_TOUCH
                || onProvideRenderMode() == RenderMode.TEXT)
    }
    //endregion

    //region layout impl
    private fun initAttrs(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // Reads the LyricView3 styleable values by index, keeping the field defaults for absent
        // attributes. The boolean options are applied afterwards through the enable methods, so
        // mFlags changes in one place. enableFillView and enableTouch can run innerUpdateProgress
        // here, which only requests a redraw because no lyric is set yet.
        val array: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.LyricView3)
        var strongMode = false
        var markUsedLyric = false
        var onlyMarkCurrentLine = false
        var fillView = false
        var touchEnabled = false
        var forceLineRenderMode = false
        var nestedScroll = false
        var fillViewForceAlignTop = false
        if (array != null) {
            mTextSize = array.getDimensionPixelSize(29, mTextSize.toInt()).toFloat()
            mUnusedTextColor = array.getColor(31, mUnusedTextColor)
            mUnusedTextBold = array.getBoolean(30, mUnusedTextBold)
            mUsedTextColor = array.getColor(33, mUsedTextColor)
            mUsedTextBold = array.getBoolean(32, mUsedTextBold)
            strongMode = array.getBoolean(23, false)
            mStrongTextSize = array.getDimensionPixelSize(24, mStrongTextSize.toInt()).toFloat()
            mStrongUnusedTextColor = array.getColor(26, mStrongUnusedTextColor)
            mStrongUnusedTextBold = array.getBoolean(25, mStrongUnusedTextBold)
            mStrongUsedTextColor = array.getColor(28, mStrongUsedTextColor)
            mStrongUsedTextBold = array.getBoolean(27, mStrongUsedTextBold)
            mUserImportLyricHintText = array.getString(34)
            mUserImportLyricHintTextSize =
                array.getDimensionPixelSize(37, mStrongTextSize.toInt()).toFloat()
            mUserImportLyricHintTextColor = array.getColor(36, mUserImportLyricHintTextColor)
            mUserImportLyricHintTextBold = array.getBoolean(35, mUserImportLyricHintTextBold)
            mSingFinishedText = array.getString(22)
            mNoneLyricText = array.getString(20)
            linePadding = array.getDimensionPixelSize(15, linePadding)
            mAutoFeedLinePadding = array.getDimensionPixelSize(0, mAutoFeedLinePadding)
            mLyricGravity = array.getInt(16, mLyricGravity)
            mLyricGravityOffsetRowCount = array.getInt(17, mLyricGravityOffsetRowCount)
            maximumRowCount = array.getFloat(19, maximumRowCount)
            mTouchHorizontalMoveOutRange =
                array.getDimensionPixelSize(6, mTouchHorizontalMoveOutRange.toInt()).toFloat()
            mIndicatorProgressTextColor = array.getColor(11, mIndicatorProgressTextColor)
            mIndicatorProgressTextSize =
                array.getDimensionPixelSize(14, mIndicatorProgressTextSize.toInt()).toFloat()
            mIndicatorProgressMarginLine = array.getDimensionPixelSize(10, mIndicatorProgressMarginLine)
            mIndicatorProgressPaddingBackgroundStart =
                array.getDimensionPixelSize(13, mIndicatorProgressPaddingBackgroundStart)
            mIndicatorProgressPaddingBackgroundEnd =
                array.getDimensionPixelSize(12, mIndicatorProgressPaddingBackgroundEnd)
            mIndicatorProgressDrawable = array.getDrawable(7)
            mIndicatorProgressDrawableMinimumWidth =
                array.getDimensionPixelSize(9, mIndicatorProgressDrawableMinimumWidth)
            mIndicatorProgressDrawableMinimumHeight =
                array.getDimensionPixelSize(8, mIndicatorProgressDrawableMinimumHeight)
            markUsedLyric = array.getBoolean(18, false)
            onlyMarkCurrentLine = array.getBoolean(21, false)
            fillView = array.getBoolean(3, false)
            touchEnabled = array.getBoolean(2, false)
            forceLineRenderMode = array.getBoolean(5, false)
            nestedScroll = array.getBoolean(1, false)
            fillViewForceAlignTop = array.getBoolean(4, false)
            array.recycle()
        }
        enableStrongMode(strongMode)
        enableMarkUsedLyric(markUsedLyric)
        enableOnlyMarkCurrentLine(onlyMarkCurrentLine)
        enableFillView(fillView)
        enableFillViewModeForceAlignTop(fillViewForceAlignTop)
        enableTouch(touchEnabled)
        enableNestedScroll(nestedScroll)
        // This flag has no enable method, so it is written directly.
        mFlags = if (forceLineRenderMode) mFlags or FLAG_FORCE_LINE_RENDER_MODE
        else mFlags and FLAG_FORCE_LINE_RENDER_MODE.inv()
    }

    private fun updatePaintParams() {
        // Sets the paint to the normal size and reads its metrics, then to the strong size.
        // (-ascent - descent) / 2 is the baseline shift that centres the text on a given Y. For
        // example, an ascent of -30 and a descent of 8 give 11. The paint is left in hint style,
        // so callers reconfigure it before drawing.
        configPaint(TextType.TEXT_TYPE_LYRIC, mTextPaint, 0, true, 0f)
        mTextPaint.getFontMetrics(mFontMetrics)
        mTextYOffset = (-mFontMetrics.ascent - mFontMetrics.descent) / 2f
        configPaint(TextType.TEXT_TYPE_LYRIC, mTextPaint, 0, true, 1f)
        mTextPaint.getFontMetrics(mStrongFontMetrics)
        mStrongTextYOffset = (-mStrongFontMetrics.ascent - mStrongFontMetrics.descent) / 2f
        configPaint(TextType.TEXT_TYPE_USER_IMPORT_TEXT_HINT, mTextPaint)
        mTextPaint.getFontMetrics(mUserImportLyricHintFontMetrics)
        mUserImportLyricHintTextYOffset =
            (-mUserImportLyricHintFontMetrics.ascent - mUserImportLyricHintFontMetrics.descent) / 2f
        onTextPaintParamsUpdated(mFontMetrics, mStrongFontMetrics, linePadding, mAutoFeedLinePadding)
        mIndicatorLinePaint.style = Paint.Style.FILL_AND_STROKE
        mIndicatorLinePaint.strokeWidth = mIndicatorLineHeight
        mIndicatorLinePaint.strokeCap = Paint.Cap.ROUND
        // The indicator line takes the used text colour at this point.
        mIndicatorLinePaint.color = mUsedTextColor
        mIndicatorProgressPaint.textSize = mIndicatorProgressTextSize
        mIndicatorProgressPaint.color = mIndicatorProgressTextColor
        mIndicatorProgressPaint.isFakeBoldText = false
        mIndicatorProgressPaint.getFontMetrics(mIndicatorProgressFontMetrics)
        mIndicatorProgressTextYOffset =
            (-mIndicatorProgressFontMetrics.ascent - mIndicatorProgressFontMetrics.descent) / 2f
    }

    /**
     * Line space is the normal font height plus linePadding. CENTER puts the indicator at the
     * content centre, BOTTOM at the content bottom and TOP at the content top, each moved down by
     * the row offset.
     */
    private fun updateOtherParams() {
        val lineSpace = mFontMetrics.bottom - mFontMetrics.top + linePadding
        mLyricGravityOffsetY = (-mLyricGravityOffsetRowCount * lineSpace).roundToInt()
        mIndicatorLineY = when (mLyricGravity) {
            LyricGravity.CENTER -> mContentCenterY - mLyricGravityOffsetY
            LyricGravity.BOTTOM -> mLTRB[3] - mLyricGravityOffsetY
            else -> mLTRB[1] - mLyricGravityOffsetY
        }
    }

    /**
     * The fill range spans from the first row's top to the last row's bottom minus the content
     * height, so the content always covers the view. Non-text modes then widen the range so that
     * the first and last rows can each reach the indicator line.
     */
    private fun updateScrollParams(progress: Int) {
        val drawSentences = mDelegateSentences ?: return
        if (drawSentences.isEmpty()) return
        val contentHeight = mLTRB[3] - mLTRB[1]
        val firstSentence = drawSentences[0]
        val lastSentence = drawSentences[drawSentences.size - 1]
        mFillContentMinimumScrollY = firstSentence.top + firstSentence.scrollYOffset
        mFillContentMaximumScrollY = lastSentence.bottom + lastSentence.scrollYOffset - contentHeight
        // The content is shorter than the view, so the range collapses to one position. Example: a
        // content height of 600, a first top of 0 and a last bottom of 400 give a minimum of 0 and
        // a maximum of -200. TOP or force-top keeps 0, BOTTOM uses -200 and CENTER uses -100.
        if (mFillContentMaximumScrollY < mFillContentMinimumScrollY) {
            //内容不足一屏
            if (mFlags and FLAG_FILL_VIEW_FORCE_ALIGN_TOP == FLAG_FILL_VIEW_FORCE_ALIGN_TOP) {
                mFillContentMaximumScrollY = mFillContentMinimumScrollY
            } else {
                when (mLyricGravity) {
                    LyricGravity.CENTER -> {
                        mFillContentMinimumScrollY = (mFillContentMinimumScrollY -
                                (mFillContentMinimumScrollY - mFillContentMaximumScrollY) / 2f).roundToInt()
                        mFillContentMaximumScrollY = mFillContentMinimumScrollY
                    }

                    LyricGravity.BOTTOM -> {
                        mFillContentMinimumScrollY = mFillContentMaximumScrollY
                    }

                    else -> {
                        mFillContentMaximumScrollY = mFillContentMinimumScrollY
                    }
                }
            }
        }
        if (onProvideRenderMode() != RenderMode.TEXT && !isForceUseFillContentScrollRange()) {
            when (mLyricGravity) {
                LyricGravity.CENTER -> {
                    val halfContentHeight = (contentHeight / 2f).roundToInt()
                    mMinimumScrollY = firstSentence.center + firstSentence.scrollYOffset - halfContentHeight
                    mMaximumScrollY = lastSentence.center + lastSentence.scrollYOffset - halfContentHeight
                }

                LyricGravity.BOTTOM -> {
                    mMinimumScrollY = firstSentence.bottom + firstSentence.scrollYOffset - contentHeight
                    mMaximumScrollY = lastSentence.bottom + lastSentence.scrollYOffset - contentHeight
                }

                else -> {
                    mMinimumScrollY = firstSentence.top + firstSentence.scrollYOffset
                    mMaximumScrollY = lastSentence.top + lastSentence.scrollYOffset
                }
            }
            mMinimumScrollY += mLyricGravityOffsetY
            mMaximumScrollY += mLyricGravityOffsetY
            // Re-applies the progress with force and no animation, so the view jumps to the
            // current row under the new bounds.
            innerUpdateProgress(progress, false, true)
        } else {
            mMinimumScrollY = mFillContentMinimumScrollY
            mMaximumScrollY = mFillContentMaximumScrollY
            mDelegateSentences = drawSentences
            // TEXT mode does not follow progress, so the previous requested position is kept and
            // clamped. Because coerceAtLeast is applied last, the minimum wins if the bounds are
            // inverted.
            innerScrollTo(mMinimumScrollY.coerceAtLeast(mMaximumScrollY.coerceAtMost(mHopeScrollY)))
        }
    }

    private fun resetLyric() {
        // Aborting first stops the Scroller from moving to a position computed for rows that are
        // being dropped.
        abortScroll()
        mDelegateSentences = null
        mFillContentMaximumScrollY = 0
        mFillContentMinimumScrollY = 0
        mMinimumScrollY = 0
        mMaximumScrollY = 0
    }

    /**
     * Order matters: the metrics are refreshed before the rows are measured, and the old rows and
     * bounds are cleared before new ones are built. With a content size of zero or less, only the
     * progress is stored, and onSizeChanged will run the layout later. The subclass hook is called
     * on every path, possibly with null.
     */
    private fun relayoutLyric(progress: Int) {
        updatePaintParams()
        resetLyric()
        val contentWidth = mLTRB[2] - mLTRB[0]
        val contentHeight = mLTRB[3] - mLTRB[1]
        if (contentWidth > 0 && contentHeight > 0) {
            mTextDrawX = mLTRB[0] + contentWidth / 2f
            mContentCenterY = (mLTRB[1] + contentHeight / 2f).roundToInt()
            updateOtherParams()
            val originalLyric = mOriginalLyric
            if (originalLyric != null) {
                val sentences: ArrayList<NewLrcSentence> = originalLyric.sentences
                if (sentences.isNotEmpty()) {
                    // The normal metrics are passed to the row builder even when wrapping uses the
                    // strong paint.
                    val fontMetrics = mFontMetrics
                    //使用较大字体的画笔参数进行分行
                    if (mFontMetrics.bottom - mFontMetrics.top > mStrongFontMetrics.bottom - mStrongFontMetrics.top) {
                        configPaint(TextType.TEXT_TYPE_LYRIC, mTextPaint, 0, true, 0f)
                    } else {
                        configPaint(TextType.TEXT_TYPE_LYRIC, mTextPaint, 0, true, 1f)
                    }
                    var sentenceTop = mLTRB[1]
                    val halfLinePadding = (linePadding / 2f).roundToInt()
                    val delegates = ArrayList<SentenceDelegate>(sentences.size)
                    val iterator = sentences.iterator()
                    var sentenceIndex: Int
                    val userImportLyricHintText = mUserImportLyricHintText
                    if (!userImportLyricHintText.isNullOrEmpty() && originalLyric.isTextLyric()) {
                        val delegate = mTools.buildUserImportHintSentenceDelegate(
                            0,
                            userImportLyricHintText,
                            mLTRB[1],
                            sentenceTop,
                            halfLinePadding,
                            mUserImportLyricHintFontMetrics
                        )
                        delegates.add(delegate)
                        // Rows are stacked with a 1 px gap: each new row starts one pixel below
                        // the previous row's bottom.
                        sentenceTop = delegate.bottom + 1
                        sentenceIndex = 1
                    } else {
                        sentenceIndex = 0
                    }
                    val waterMark = mWaterMark
                    if (waterMark != null && !waterMark.text.isNullOrEmpty()) {
                        val delegate = mTools.buildWaterMarkSentenceDelegate(
                            -1,
                            waterMark.text,
                            waterMark.startTimeMillis,
                            waterMark.duration,
                            mLTRB[1],
                            sentenceTop,
                            contentWidth.toFloat(),
                            halfLinePadding,
                            mTextPaint,
                            fontMetrics
                        )
                        delegates.add(delegate)
                        sentenceTop = delegate.bottom + 1
                    }
                    while (iterator.hasNext()) {
                        val sentence = iterator.next()
                        // A null sentence is skipped and does not use up an index.
                        if (sentence != null) {
                            val delegate = mTools.buildSentenceDelegate(
                                sentenceIndex,
                                sentence,
                                mLTRB[1],
                                sentenceTop,
                                contentWidth.toFloat(),
                                halfLinePadding,
                                mAutoFeedLinePadding,
                                mTextPaint,
                                fontMetrics
                            )
                            delegates.add(delegate)
                            sentenceTop = delegate.bottom + 1
                            sentenceIndex++
                        }
                    }
                    // When the lyric has no sentences, mDelegateSentences stays null after
                    // resetLyric, and onDraw shows the no-lyric text.
                    mDelegateSentences = delegates.toTypedArray()
                    updateScrollParams(progress)
                }
                postInvalidateOnAnimation()
            } else {
                postInvalidateOnAnimation()
            }
        } else {
            currentProgress = progress
            postInvalidateOnAnimation()
        }
        onRelayoutDelegateSentences(mDelegateSentences)
    }

    /**
     * Formats as minutes and seconds with two digits each, truncating milliseconds and not
     * wrapping at an hour. For example, 125400 gives "02:05" and 3725000 gives "62:05".
     */
    private fun defaultFormatDurationMillis(milliseconds: Int): CharSequence {
        val seconds = milliseconds / 1000
        return String.format(Locale.ENGLISH, "%1\$02d:%2\$02d", seconds / 60, seconds % 60)
    }
    //endregion

    //region impl
    private val mTools: LyricViewTools by lazy {
        // Builds the row delegates and interpolates sizes and colours for emphasis.
        LyricViewTools()
    }

    private val mFontMetrics by lazy {
        Paint.FontMetrics()
    }
    private var mTextYOffset: Float = 0F
    private val mStrongFontMetrics by lazy {
        Paint.FontMetrics()
    }
    private var mStrongTextYOffset: Float = 0F

    private var mContentCenterY = 0

    //绘制文本的x
    private var mTextDrawX: Float = 0f

    private val mUserImportLyricHintFontMetrics by lazy {
        Paint.FontMetrics()
    }

    //视图大小：[0]是宽，[1]是高
    private val mWH: IntArray by lazy {
        // Filled by onSizeChanged: index 0 is the width and index 1 the height. Both stay 0 until
        // the first size change.
        IntArray(2)
    }

    //实际LTRB值：[0]是实际start值，[1]是实际top值，[2]是实际end值，[3]是实际bottom值
    private val mLTRB: IntArray by lazy {
        // Padded content box; relayoutLyric and the scroll-target formulas use its height, [3]
        // minus [1].
        IntArray(4)
    }
    private var mOriginalLyric: NewLyricInfo? = null
    private var mDelegateSentences: Array<SentenceDelegate>? = null

    /**进度控制*/
    var minimumProgress = INVALID_PROGRESS
        private set
    /**
     * The progress bounds are changed only through config and clear. currentProgress holds the
     * last clamped value, and INVALID_PROGRESS until one is applied.
     */
    var maximumProgress = INVALID_PROGRESS
        private set
    var currentProgress = INVALID_PROGRESS
        private set

    /***强音模式指定的偏移*/
    private var mStrongIndicatorOffset = 0F

    /**强制设置的滚动区域*/
    private var mMinimumScrollY = 0
    /**
     * In non-text modes these are the bounds at which the first or last row meets the indicator
     * line. In TEXT mode they equal the fill-content bounds. Flings and nested drags stay within
     * them.
     */
    private var mMaximumScrollY = 0
    /**
     * The requested scroll position before clamping. It is the start point for new animations and
     * the value sent to sync targets.
     */
    private var mHopeScrollY = 0
    /**完成的实际滚动区域*/
    private var mTotallyScrollY = 0

    /**fillScrollY控制*/
    private var mFillContentMinimumScrollY = 0
    /**
     * Range in which the content covers the view. In fill mode innerScrollTo clamps to it;
     * otherwise only innerFillViewScrollBy and innerFillViewScrollTo use it.
     */
    private var mFillContentMaximumScrollY = 0

    /**执行动画的滚动类*/
    private val mSmoothScroller: Scroller by lazy {
        // Shared by smooth scrolls and flings. mScrollState tells computeScroll which kind of
        // animation is running.
        Scroller(context)
    }

    /**滑动状态标记：是否在跟随手滑动、自动滑动还是fling*/
    @ScrollState
    private var mScrollState = ScrollState.NONE

    /**滑动范围检测类*/
    private val mOrderTraversalChecker: SentenceRangeChecker by lazy {
        // The checkers are reused between frames. onDraw resets their window with updateRange
        // before each pass.
        SentenceOrderTraversalRangeChecker()
    }
    private val mReversedOrderTraversalChecker: SentenceRangeChecker by lazy {
        SentenceReverseOrderTraversalRangeChecker()
    }

    /*******************************属性配置*****************************/
    private var mFlags: Int = FLAG_ENABLED
    /**普通文本*/
    /**行间距*/
    var linePadding = 10
        /**
         * Half of this value, rounded, is given to the row builder. onMeasure and
         * updateOtherParams use the full value when computing the line space.
         */
        private set
    /**未播放文本颜色*/
    @ColorInt
    private var mUnusedTextColor = 0xFF000000.toInt()
    private var mUnusedTextBold = false

    /**已播放文本颜色*/
    @ColorInt
    private var mUsedTextColor = 0xFF444444.toInt()
    private var mUsedTextBold = false

    /**
     * Normal lyric text size in px. The default of 1 applies until a styleable value or a setter
     * replaces it.
     */
    private var mTextSize = 1f

    /**强调文本*/
    /**未播放文本颜色*/
    @ColorInt
    private var mStrongUnusedTextColor = 0xFFAAAAAA.toInt()
    private var mStrongUnusedTextBold = false

    /**已播放文本颜色*/
    @ColorInt
    private var mStrongUsedTextColor = 0xFFAAAAAA.toInt()
    private var mStrongUsedTextBold = true
    private var mStrongTextSize = 1f

    /**用户导入文本信息*/
    @ColorInt
    private var mUserImportLyricHintTextColor = 0xFF000000.toInt()
    private var mUserImportLyricHintTextBold = false
    private var mUserImportLyricHintTextSize = 1f

    /**指示器进度文本*/
    @ColorInt
    private var mIndicatorProgressTextColor = 0xFF000000.toInt()
    private var mIndicatorProgressTextSize = 0f
    private var mIndicatorProgressTextYOffset = 0f
    private var mIndicatorProgressMarginLine = 0 //进度和指示器的间距
    private var mIndicatorProgressPaddingBackgroundStart = 0  //进度文本的start
    private var mIndicatorProgressPaddingBackgroundEnd = 0   //进度文本的end
    private var mIndicatorProgressDrawable: Drawable? = null  //指示器右侧的背景图，最小宽度和高度决定了大小
    private var mIndicatorProgressDrawableMinimumWidth = 0  //指示器右侧的背景的最小宽度
    private var mIndicatorProgressDrawableMinimumHeight = 0 //指示器右侧的背景的最小高度

    private val mIndicatorProgressFontMetrics by lazy {
        Paint.FontMetrics()
    }

    /**
     * Right-aligned so that the label can be anchored to the right edge of its background
     * drawable.
     */
    private val mIndicatorProgressPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.RIGHT
        }
    }

    /**画笔*/
    /**文字画笔*/
    private val mTextPaint: TextPaint by lazy {
        // Centre-aligned, which is why every draw call passes the content's horizontal centre as
        // x.
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
        }
    }

    private val mIndicatorLinePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private var mIndicatorLineHeight = 2f //指示器线高

    /**
     * Read lazily from resources the first time a scroll speed or the click range is needed.
     */
    internal val mDisplayMetrics: DisplayMetrics by lazy {
        resources.displayMetrics
    }

    /**
     * Cap in ms for a newly started smooth scroll. Extending a running scroll is not capped.
     */
    private val mMaximumSmoothScrollDuration = 1000
    /**
     * Milliseconds per pixel, so that a scroll across the full screen height takes 1000 ms. On a
     * 2000 px screen this is 0.5 ms per pixel.
     */
    private val mScrollSpeedPerPixel: Float by lazy {
        1000f / mDisplayMetrics.heightPixels
    }

    /**
     * Touch travel beyond which a gesture stops being a click: 8 dp, for example 24 px at density
     * 3.
     */
    private val mAvailableClickRange: Float by lazy {
        8 * mDisplayMetrics.density
    }

    /**
     * Number of rows onMeasure sizes the view for, and it may be fractional. INVALID_ROW_COUNT
     * leaves only the padding as the measured height.
     */
    var maximumRowCount: Float = INVALID_ROW_COUNT
        private set

    /*********************************构造实例*******************************/
    init {
        initAttrs(context, attrs, defStyleAttr)
    }
    //endregion

}
