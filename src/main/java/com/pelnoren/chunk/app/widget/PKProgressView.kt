/*
 * Draws a two-team tug-of-war bar: a blue head bitmap at the left end and a red one at the right,
 * two stretched body bitmaps meeting at a split set by the share of the blue and red values, an
 * indicator icon on that split, the two numbers, and optional burning and ahead-score effects.
 * Public setters only change fields and flag bits in mFlags and then request a redraw. onDraw
 * advances every animation by one step per frame, moving the bar and number values toward their
 * targets by a fixed skip. It keeps posting frames while any animation bit is set or the numbers
 * have not settled. Bitmaps are decoded in init, recycled on detach and decoded again on the next
 * attach, and onDraw returns at once while detached; sizes come only from onMeasure.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.Xfermode
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.party.R

/**
 * The generated overloads allow creation from XML or code; the attribute set, if any, is read once
 * by init, and defStyleAttr goes only to View, not to obtainStyledAttributes.
 */
class PKProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Head and body bitmaps of the two teams; lateinit and non-null, so they must be decoded (init
     * and onAttachedToWindow do it) before onDraw reads them, and recycleBitmap recycles them
     * without clearing the fields.
     */
    private lateinit var mLeftHeadBitmap: Bitmap
    private lateinit var mLeftBodyBitmap: Bitmap
    private lateinit var mRightHeadBitmap: Bitmap
    private lateinit var mRightBodyBitmap: Bitmap

    // view宽 高
    private var viewWidth = 0f
    /**
     * Set only by measureWidth and measureHeight; onDraw lays out from these rather than from
     * getWidth/getHeight, except the burning layers, which use the View's own width and height.
     */
    private var viewHeight = 0f

    // 中间图标资源
    private var mIndicatorResId = 0
    // 中间图标Bitmap
    private var mIndicatorBitmap: Bitmap? = null
    // 中间图标资源高度与控件高度的比例
    private var mIndicatorResRatio = 0f
    // 中间图标大小比例 0-1
    private var mCenterIconRatio = 1f

    // 蓝色宽度占比
    private var mBlueWidthRatio = 0f

    // 最小的宽度占比
    private var mMinWidthRatio = 0.2f

    // 左右两端自带一端样式的图
    // 左侧(蓝)带叶子的尾巴
    private var mLeadBitmapLeft: Bitmap? = null
    // 右侧(红)带叶子的尾巴
    private var mLeadBitmapRight: Bitmap? = null
    // 自带的图标res
    private var mLeadResId = 0
    // 蓝色爆表分图标
    private var mBlueAheadScoreBitmap: Bitmap? = null
    // 红色爆表分图标
    private var mRedAheadScoreBitmap: Bitmap? = null
    // 蓝色爆表分图标res
    private var mBlueAheadScoreResId = 0
    // 红色爆表分图标res
    private var mRedAheadScoreResId = 0

    // View 位移后中心点
    private var mRectCenter = Rect()
    private var mRectCenterF = RectF()

    /**
     * Source and destination rects shared by every left-side and right-side step in onDraw: heads,
     * bodies, burning tiles and ahead icons all overwrite them, so each step sets every field it
     * relies on first.
     */
    private var mRectLeft = Rect()
    private var mRectLeftF = RectF()

    private var mRectRight = Rect()
    private var mRectRightF = RectF()

    /**
     * Paint for all bitmaps; the ahead-score steps change its alpha, and onDraw sets it back to
     * 255 near its end so the next frame's heads and bodies draw opaque.
     */
    private val mPaintDrawable = Paint()

    // <editor-fold defaultstate="collapsed" desc="爆表时间相关">
    // 爆表图标出现时间戳
    private var mAheadScoreShowTimestamp: Long = 0
    // 爆表图标水平偏移量
    private val mAheadScoreMoveX = 100
    // 爆表水平数据
    private var mAheadScoreProportion = 0f
    // 爆表透明度
    private var mAheadScoreAlpha = 0
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="标志位">
    // 标志位, 开场动画
    private val FLAG_IS_OPENING_ANIMATION = 1 shl 0
    // 标志位, 蓝色文字燃烧
    private val FLAG_BLUE_STATE_BURNING = 1 shl 2
    // 标志位, 红色文字燃烧
    private val FLAG_RED_STATE_BURNING = 1 shl 3
    // 标志位, 蓝色爆表
    private val FLAG_BLUE_AHEAD_SCORE = 1 shl 4
    // 标志位,  红色爆表
    private val FLAG_RED_AHEAD_SCORE = 1 shl 5
    // 标志位, 是否在进行进度条动画
    private val FLAG_IS_PROGRESS_ANIMATION_RUNNING = 1 shl 6
    // 标志位, 是否完成进度条数字动画
    private val FLAG_COMPLETE_SHOW_NUM = 1 shl 7
    // 标志位, 是否完成蓝色进度条动画
    private val FLAG_BLUE_COMPLETE_SHOW_NUM = 1 shl 8
    // 标志位,  是否完成红色进度条动画
    private val FLAG_RED_COMPLETE_SHOW_NUM = 1 shl 9
    // </editor-fold>

    /** 标志位组合变量 */
    private var mFlags = 0

    // <editor-fold defaultstate="collapsed" desc="参数">
    // 是否销毁了
    private var isDetachedFrom = false

    // 游戏结束或者进度条变化要到达的卡位数
    private var mFinalBlueProgress = 0
    /**
     * Targets that the bar and text values step toward; setProgress, openingAnimation and reset
     * write them, and the stop and no-animation paths copy them into the current values.
     */
    private var mFinalRedProgress = 0

    private var mBlueProgress: Int = 0
    /**
     * Bar values that onDraw uses for the split; moved toward the targets by the skip once per
     * frame.
     */
    private var mRedProgress: Int = 0
    // 在对应的动画过渡值中间要进行展示的数字
    private var mTextBlueProgress: Int = 0
    /**
     * Counters for the printed numbers, stepped in the text section apart from the bar values but
     * with the same skip and targets.
     */
    private var mTextRedProgress: Int = 0
    // 对应的卡位数双方不同时术语x
    // x为最小挤压卡位数,如果差成一定卡位数的倍数的话
    private var mSkipBlueProgress: Int = 0
    /**
     * Per-frame step of each side: +5, -5 or 0, chosen in setProgress from the sign of the
     * distance to the target.
     */
    private var mSkipRedProgress: Int = 0
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="状态数字在进度条的边界">
    // 左右留出的空闲位置
    private var mTextMargin: Int = 0
    // </editor-fold>

    // 对应的文字大小
    private var mTextSize: Int = 10
    // 文字的颜色
    private var mTextColor: Int = 0

    //文字画笔
    private val mPaintText: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    // 分段渐变Shader
    private var mNormalShader: LinearGradient? = null
    /**
     * Both shaders are built on first use and then reused, so each keeps the width it was first
     * built with.
     */
    private var mHighlightShader: LinearGradient? = null
    // 正常的透明度 0.4f
    private val LAYER_ALPHA = 0x66000000
    // 高光的透明度 1f
    private val HIGHLIGHT_ALPHA = -0x1000000
    /**
     * Built lazily as DST_IN and shared by the blue and red mask passes.
     */
    private var mXfermode: Xfermode? = null

    // 持有蒙板
    private val mLayerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    // 流光闪烁 动画时长
    private val LAYER_DURAION = 1000L
    // 计算文本尺寸
    private var mTextWidth = 0f
    /**
     * Bounds of the red number, measured on each draw to right-align it.
     */
    private var mTextHeight = 0f

    private val mRect by lazy { Rect() }

    private val mFontMetrics by lazy { Paint.FontMetrics() }

    /**
     * Runs after the property initializers above, so defaults such as mMinWidthRatio 0.2 are in
     * place when styled attributes override them.
     */
    init {
        init(attrs)
    }

    /**
     * 初始化参数
     */
    private fun init(attrs: AttributeSet?) {
        // Without attributes every resource id stays 0 and the fields keep their defaults; the
        // loads below then run with id 0.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.PKProgressView
            )
            mIndicatorResId = a.getResourceId(R.styleable.PKProgressView_pk_indicator_icon, 0)
            mBlueAheadScoreResId =
                a.getResourceId(R.styleable.PKProgressView_pk_ahead_blue_icon, 0)
            mRedAheadScoreResId =
                a.getResourceId(R.styleable.PKProgressView_pk_ahead_red_icon, 0)
            mIndicatorResRatio =
                a.getFloat(R.styleable.PKProgressView_pk_indicator_icon_height_ratio, 1.1f)
            mLeadResId = a.getResourceId(R.styleable.PKProgressView_pk_lead_icon, 0)
            mMinWidthRatio = a.getFloat(R.styleable.PKProgressView_pk_min_percentage, 0.2f)
            // 设置文本的一些大小 颜色 ...
            mTextSize = a.getDimensionPixelSize(R.styleable.PKProgressView_pkv_show_text_size, 12)
            mTextColor = a.getColor(
                R.styleable.PKProgressView_pkv_show_text_color,
                Color.BLACK
            )
            mTextMargin = a.getDimensionPixelSize(
                R.styleable.PKProgressView_pkv_show_text_margin_left_right,
                0
            )
            mBlueProgress = a.getInteger(R.styleable.PKProgressView_pkv_blue_num, 0)
            mRedProgress = a.getInteger(R.styleable.PKProgressView_pkv_red_num, 0)
            a.recycle()
        }
        // Targets and printed numbers start equal to the initial values, so the first draw has
        // nothing to animate and settles the numbers in one frame.
        mFinalBlueProgress = mBlueProgress
        mFinalRedProgress = mRedProgress
        mTextBlueProgress = mBlueProgress
        mTextRedProgress = mRedProgress
        mPaintText.color = mTextColor
        mPaintText.textSize = mTextSize.toFloat()
        mPaintText.isFakeBoldText = true
        // The typeface is read from an asset path; setTextStyle can replace it later.
        mPaintText.typeface = Typeface.createFromAsset(
            context.assets,
            "fonts/Kelson Sans Bold.ttf"
        )
        mPaintDrawable.isDither = true
        mPaintDrawable.isFilterBitmap = true

        // 加载图片
        val resources = context.resources
        // The optional icons are nullable and onDraw checks each before drawing, so where a decode
        // gives null only that part is skipped.
        mIndicatorBitmap = BitmapFactory.decodeResource(resources, mIndicatorResId)
        mLeadBitmapLeft = BitmapFactory.decodeResource(resources, mLeadResId)
        if (mLeadBitmapLeft != null) {
            val matrix = Matrix()
            // The right lead bitmap is the left one turned 180 degrees, so the red tiles point the
            // other way; a rotation also turns the image upside down, unlike a horizontal mirror.
            matrix.postRotate(180f)
            mLeadBitmapRight = Bitmap.createBitmap(
                mLeadBitmapLeft!!, 0, 0, mLeadBitmapLeft!!.width,
                mLeadBitmapLeft!!.height, matrix, true
            )
        }
        mBlueAheadScoreBitmap = BitmapFactory.decodeResource(resources, mBlueAheadScoreResId)
        mRedAheadScoreBitmap = BitmapFactory.decodeResource(resources, mRedAheadScoreResId)

        // The four team bitmaps come from fixed drawables, not from attributes, and are stored in
        // non-nullable fields.
        mLeftHeadBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_blue_team1)
        mLeftBodyBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_blue_team2)
        mRightHeadBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_red_team1)
        mRightBodyBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_red_team2)
    }

    private fun loadBitmapFromResource(resId: Int):Bitmap{
        return BitmapFactory.decodeResource(context.resources, resId)
    }


    /**
     * 设置文本Typeface
     *
     * @param bold bold
     * @param typeface typeface
     */
    fun setTextStyle(bold: Boolean, typeface: Typeface) {
        mPaintText.isFakeBoldText = bold
        mPaintText.typeface = typeface
        postInvalidate()
    }

    /**
     * 设置该动画情况下的进度
     *
     * @param blueProgress blueProgress
     * @param redProgress  redProgress
     * @param needAnimation  needAnimation
     */
    fun setProgress(blueProgress: Int, redProgress: Int, needAnimation: Boolean) {
        // Clearing the completion bits makes the text section count again and keeps the redraw
        // loop running until both numbers settle; clearing the opening bit ends any opening grow
        // in progress.
        if (hasFlag(FLAG_IS_OPENING_ANIMATION)) {
            removeFlag(FLAG_IS_OPENING_ANIMATION)
        }
        if (hasFlag(FLAG_COMPLETE_SHOW_NUM)) {
            removeFlag(FLAG_COMPLETE_SHOW_NUM)
        }
        if (hasFlag(FLAG_BLUE_COMPLETE_SHOW_NUM)) {
            removeFlag(FLAG_BLUE_COMPLETE_SHOW_NUM)
        }
        if (hasFlag(FLAG_RED_COMPLETE_SHOW_NUM)) {
            removeFlag(FLAG_RED_COMPLETE_SHOW_NUM)
        }
        mFinalBlueProgress = blueProgress
        mFinalRedProgress = redProgress
        val blueTemp = mFinalBlueProgress - mBlueProgress
        val redTemp = mFinalRedProgress - mRedProgress
        // One skip per side, signed toward its target. Example: from blue 0, red 10 to blue 12,
        // red 10 gives blueTemp 12 and redTemp 0, so blue skip +5 and red skip 0. When both
        // change, or neither does, each gets +5 or -5; a side with distance 0 then gets -5, and
        // onDraw's check snaps it to its target at once.
        if (blueTemp != 0 && redTemp == 0) {
            mSkipRedProgress = 0
            mSkipBlueProgress =
                if (blueTemp > 0) progressNumMinSkipPlus else progressNumMinSkipReduce
        } else if (redTemp != 0 && blueTemp == 0) {
            mSkipRedProgress =
                if (redTemp > 0) progressNumMinSkipPlus else progressNumMinSkipReduce
            mSkipBlueProgress = 0
        } else {
            mSkipRedProgress =
                if (redTemp > 0) progressNumMinSkipPlus else progressNumMinSkipReduce
            mSkipBlueProgress =
                if (blueTemp > 0) progressNumMinSkipPlus else progressNumMinSkipReduce
        }
        // With animation the bar steps in onDraw; without it the bar and text values jump to the
        // targets before the next draw.
        if (needAnimation) {
            startProgressAnimation()
        } else {
            updateProgressNoAnimation()
        }
        LogUtil.d("--1---------" , "计算的跳过的分数" + mSkipRedProgress + " x" + "-------x " + mSkipRedProgress)
    }

    /**
     * 蓝色显示动画
     * @param isShowStateBurning 蓝色是否显示状态燃烧状态
     * @param isShowAheadScore 蓝色是否显示爆表动画
     */
    fun setBlueAnimation(
        isShowStateBurning: Boolean = false,
        isShowAheadScore: Boolean = false
    ) {
        // Only a newly set bit posts a frame; turning an effect off just clears the bit, and the
        // next draw leaves the effect out.
        if (!hasFlag(FLAG_BLUE_STATE_BURNING) && isShowStateBurning) {  //需要显示燃烧且当前未显示
            addFlag(FLAG_BLUE_STATE_BURNING)

            postInvalidateOnAnimation()
        } else if (!isShowStateBurning) {
            removeFlag(FLAG_BLUE_STATE_BURNING)
        }
        // Setting the ahead bit from off restarts the shared timestamp and slide, so the icon
        // slides in and stays fully visible for about 4000 ms before fading; calling again while
        // it is on does not restart it.
        if (!hasFlag(FLAG_BLUE_AHEAD_SCORE) && isShowAheadScore) {
            addFlag(FLAG_BLUE_AHEAD_SCORE)
            mAheadScoreShowTimestamp = System.currentTimeMillis()
            mAheadScoreProportion = 0f
            postInvalidateOnAnimation()
        } else if (!isShowAheadScore) {
            removeFlag(FLAG_BLUE_AHEAD_SCORE)
        }
    }

    /**
     * 红色显示动画
     * @param isShowStateBurning 红色是否显示状态燃烧状态
     * @param isShowAheadScore 红色是否显示爆表动画
     */
    fun setRedAnimation(
        isShowStateBurning: Boolean = false,
        isShowAheadScore: Boolean = false
    ) {
        if (!hasFlag(FLAG_RED_STATE_BURNING) && isShowStateBurning) {  //需要显示燃烧且当前未显示
            addFlag(FLAG_RED_STATE_BURNING)
            postInvalidateOnAnimation()
        } else if (!isShowStateBurning) {
            removeFlag(FLAG_RED_STATE_BURNING)
        }
        if (!hasFlag(FLAG_RED_AHEAD_SCORE) && isShowAheadScore) {
            addFlag(FLAG_RED_AHEAD_SCORE)
            mAheadScoreShowTimestamp = System.currentTimeMillis()
            mAheadScoreProportion = 0f
            postInvalidateOnAnimation()
        } else if (!isShowAheadScore) {
            removeFlag(FLAG_RED_AHEAD_SCORE)
        }
    }

    /**
     * Show state.
     *
     * @param blueTeamBurning the blue is show state burning
     * @param redTeamBurning  the red is show state burning
     * @return whether the state changed
     */
    fun setShowStateBurning(
        blueTeamBurning: Boolean, redTeamBurning: Boolean
    ): Boolean {
        // Handles both sides at once and posts a frame only when a bit actually changed, which is
        // also what it returns.
        var result = false
        if (!hasFlag(FLAG_BLUE_STATE_BURNING) && blueTeamBurning) {  //需要显示燃烧且当前未显示
            addFlag(FLAG_BLUE_STATE_BURNING)
            result = true
        } else if (hasFlag(FLAG_BLUE_STATE_BURNING) && !blueTeamBurning) { //需要取消显示燃烧且当前正在显示
            removeFlag(FLAG_BLUE_STATE_BURNING)
            result = true
        }

        if (!hasFlag(FLAG_RED_STATE_BURNING) && redTeamBurning) { //需要显示燃烧且当前未显示
            addFlag(FLAG_RED_STATE_BURNING)
            result = true
        } else if (hasFlag(FLAG_RED_STATE_BURNING) && !redTeamBurning) { //需要取消显示燃烧且当前正在显示
            removeFlag(FLAG_RED_STATE_BURNING)
            result = true
        }

        if (result) {
            postInvalidateOnAnimation()
        }
        return result
    }

    /**
     * Show ahead score.
     *
     * @param blueTeamAhead the blue is show ahead score
     * @param redTeamAhead  the red is show ahead score
     * @param doAnimation   the is animation
     */
    fun setShowAheadScore(
        blueTeamAhead: Boolean,
        redTeamAhead: Boolean,
        doAnimation: Boolean
    ) {
        // The timestamp and slide restart only when doAnimation is true; with false, a newly set
        // icon reuses the old timestamp and slide, so if that timestamp is over 4000 ms old the
        // icon starts fading on its first frame.
        var result = false
        if (blueTeamAhead) {
            if (!hasFlag(FLAG_BLUE_AHEAD_SCORE)) {
                addFlag(FLAG_BLUE_AHEAD_SCORE)
                result = true
            }
        } else {
            if (hasFlag(FLAG_BLUE_AHEAD_SCORE)) {
                removeFlag(FLAG_BLUE_AHEAD_SCORE)
                result = true
            }
        }
        if (redTeamAhead) {
            if (!hasFlag(FLAG_RED_AHEAD_SCORE)) {
                addFlag(FLAG_RED_AHEAD_SCORE)
                result = true
            }
        } else {
            if (hasFlag(FLAG_RED_AHEAD_SCORE)) {
                removeFlag(FLAG_RED_AHEAD_SCORE)
                result = true
            }
        }
        if (result) {
            if (doAnimation) {
                mAheadScoreShowTimestamp = System.currentTimeMillis()
                mAheadScoreProportion = 0f
            }
            postInvalidateOnAnimation()
        }
    }

    /**
     * 强行停止所有进度条有关的动画
     */
    fun stopProgressAnima() {
        // Jumps everything to the targets and clears all burning and ahead effects;
        // FLAG_COMPLETE_SHOW_NUM is cleared, so the next draw runs the text section once more,
        // which snaps the numbers since they already equal the targets.
        stop()
        removeFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)
        removeFlag(FLAG_BLUE_STATE_BURNING)
        removeFlag(FLAG_RED_STATE_BURNING)
        removeFlag(FLAG_BLUE_AHEAD_SCORE)
        removeFlag(FLAG_RED_AHEAD_SCORE)
        removeFlag(FLAG_COMPLETE_SHOW_NUM)
        mBlueProgress = mFinalBlueProgress
        mRedProgress = mFinalRedProgress
        mTextBlueProgress = mBlueProgress
        mTextRedProgress = mRedProgress
        mCenterIconRatio = 1f
        postInvalidate()
    }

    /**
     * 强行停止蓝色所有动画
     */
    fun stopProgressBlueAnima() {
        // Same as stopProgressAnima, but the blue burning bit is left as it was, so a blue burning
        // effect keeps running.
        stop()
        removeFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)
        removeFlag(FLAG_RED_STATE_BURNING)
        removeFlag(FLAG_BLUE_AHEAD_SCORE)
        removeFlag(FLAG_RED_AHEAD_SCORE)
        removeFlag(FLAG_COMPLETE_SHOW_NUM)
        mBlueProgress = mFinalBlueProgress
        mRedProgress = mFinalRedProgress
        mTextBlueProgress = mBlueProgress
        mTextRedProgress = mRedProgress
        mCenterIconRatio = 1f
        postInvalidate()
    }

    /**
     * 强行停止红色所有动画
     */
    fun stopProgressRedAnima() {
        // Mirror of stopProgressBlueAnima: the red burning bit is left as it was.
        stop()
        removeFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)
        removeFlag(FLAG_BLUE_STATE_BURNING)
        removeFlag(FLAG_BLUE_AHEAD_SCORE)
        removeFlag(FLAG_RED_AHEAD_SCORE)
        removeFlag(FLAG_COMPLETE_SHOW_NUM)
        mBlueProgress = mFinalBlueProgress
        mRedProgress = mFinalRedProgress
        mTextBlueProgress = mBlueProgress
        mTextRedProgress = mRedProgress
        mCenterIconRatio = 1f
        postInvalidate()
    }

    /**
     * 开场动画
     */
    fun openingAnimation() {
        // The indicator grows from size 0 in steps of 0.05 per frame (about 20 frames) while the
        // bar shows the equal split of 0 to 0. The printed counters are not reset here; they step
        // toward the new 0 targets with the skip last set.
        mCenterIconRatio = 0f
        mBlueProgress = 0
        mRedProgress = 0
        mFinalBlueProgress = 0
        mFinalRedProgress = 0
        if (!hasFlag(FLAG_IS_OPENING_ANIMATION)) {
            addFlag(FLAG_IS_OPENING_ANIMATION)
            postInvalidateOnAnimation()
        }
    }

    /**
     * 启动进度条iconIndicator动画
     */
    fun startProgressAnimation() {
        // Setting the running bit also ends any opening grow by forcing the indicator to full
        // size; onDraw clears the bit once both bar values reach their targets.
        if (!hasFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)) {
            addFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)
            mCenterIconRatio = 1f
        }
        postInvalidateOnAnimation()
    }

    /**
     * 进度条不需要动画，直接更新
     */
    fun updateProgressNoAnimation() {
        // The running bit is cleared here; FLAG_COMPLETE_SHOW_NUM, if setProgress cleared it, is
        // set again by the next draw because the text counters already equal the targets.
        mBlueProgress = mFinalBlueProgress
        mRedProgress = mFinalRedProgress
        mTextBlueProgress = mBlueProgress
        mTextRedProgress = mRedProgress
        removeFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)
        postInvalidate()
    }

    /**
     * 勾玉条 销毁 进度条停止动画
     */
    private fun stop() {
        // Acts only while the running bit is set and does not move the values; the public stop
        // methods do that themselves.
        if (hasFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)) {
            removeFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)
            mCenterIconRatio = 1f
            postInvalidate()
        }
    }

    /**
     * 设置最小宽度
     */
    fun setMinWithRatio(minWithPercentage: Float) {
        // onDraw clamps the split to the range from this ratio to 1 minus it; for example 0.2
        // keeps each body at least 20% of the body width whenever the values differ.
        mMinWidthRatio = minWithPercentage
        postInvalidate()
    }

    /**
     * 设置 文本大小
     */
    fun setTextSize(size: Int) {
        // Only the paint size changes; mTextSize keeps the styled value.
        mPaintText.textSize = size.toFloat()
        postInvalidate()
    }

    /**
     * 设置 中间的图标
     */
    fun setIndicatorIcon(resId: Int) {
        // Only the id is stored. The bitmap drawn is the one decoded in init, so the icon shown
        // does not change until the view is attached again after a detach.
        mIndicatorResId = resId
        postInvalidate()
    }

    /**
     * 获取总体数值
     */
    fun getTotalNum(): Int {
        // Sums the current bar values, which lag the targets while the bar is stepping.
        return mBlueProgress + mRedProgress
    }

    /**
     * Zeroes all values and steps and clears the effect and completion bits; the running bit is
     * left, and the next draw clears it since every value already equals its target.
     * mCenterIconRatio is not touched.
     */
    fun reset() {
        mBlueProgress = 0
        mRedProgress = 0
        mTextBlueProgress = 0
        mTextRedProgress = 0
        mSkipBlueProgress = 0
        mSkipRedProgress = 0
        mFinalBlueProgress = 0
        mFinalRedProgress = 0
        removeFlag(FLAG_IS_OPENING_ANIMATION)
        removeFlag(FLAG_BLUE_STATE_BURNING)
        removeFlag(FLAG_RED_STATE_BURNING)
        removeFlag(FLAG_BLUE_AHEAD_SCORE)
        removeFlag(FLAG_RED_AHEAD_SCORE)
        removeFlag(FLAG_COMPLETE_SHOW_NUM)
        removeFlag(FLAG_BLUE_COMPLETE_SHOW_NUM)
        removeFlag(FLAG_RED_COMPLETE_SHOW_NUM)
        postInvalidate()
    }

    /**
     * 构建分段正常 透明  shader
     */
    private fun buildNormalShader(
        width: Float,
        mLayerPaint: Paint
    ) {

        // Both ends of this gradient have the same colour, so it paints a flat 40% alpha whatever
        // width it was built with; only its alpha matters under DST_IN.
        if (mNormalShader == null) {
            mNormalShader =
                LinearGradient(0f, 0f, width, 0f, LAYER_ALPHA, LAYER_ALPHA, Shader.TileMode.CLAMP)
        }
        // 渐变shader 为透明
        // 一个分段渐变
        mLayerPaint.shader = (mNormalShader)
    }

    /**
     * 构建分段高光  shader
     */
    private fun buildHighlightShader(
        width: Float,
        mLayerPaint: Paint
    ) {
        if (mHighlightShader == null) {
            // Alpha rises from 40% at the band's left edge to opaque at its middle and falls back
            // to 40% at its right edge, across the width given on the first call.
            mHighlightShader = LinearGradient(
                0f,
                0f,
                width,
                0f,
                intArrayOf(LAYER_ALPHA, HIGHLIGHT_ALPHA, LAYER_ALPHA),
                floatArrayOf(
                    0f, .5f, 1f
                ),
                Shader.TileMode.CLAMP
            )
        }
        mLayerPaint.shader = (mHighlightShader)
    }

    /**
     * 构建 混合模式 DST_IN 模式
     */
    private fun buildHighlightXfermode(): Xfermode {
        if (mXfermode == null) {
            // Under DST_IN the layer content already drawn keeps its colour but is multiplied by
            // the alpha of what is drawn over it.
            mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        return mXfermode!!
    }

    // <editor-fold defaultstate="collapsed" desc="draw()">
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // While detached the bitmaps are recycled, so drawing stops here and no further frame is
        // posted.
        if(isDetachedFrom) return

        // Bar height is the view height divided by the ratio, centred vertically. Example:
        // viewHeight 110 and ratio 1.1 give iconHeight 100 and 5 px padding, so the bar spans y 5
        // to 105; a ratio below 1 makes iconHeight exceed the view and the padding 0.
        val iconHeight = viewHeight / mIndicatorResRatio
        val paddingTopBottom =
            if (iconHeight <= viewHeight) (viewHeight - iconHeight) / 2 else 0f

        // Heads keep their aspect ratio at the bar height; both ends use this width, taken from
        // the left head bitmap.
        val headLeftScale = iconHeight / mLeftHeadBitmap.height.toFloat() * 1.0f
        val headWidth = headLeftScale * mLeftHeadBitmap.width
        // The room left between the two heads is shared by the two bodies according to
        // mBlueWidthRatio.
        val bodyWidth = viewWidth - 2 * headWidth
        val bottom = (viewHeight - paddingTopBottom).toInt()

        mRectLeft.left = 0
        mRectLeft.top = 0
        mRectLeft.right = mLeftHeadBitmap.width
        mRectLeft.bottom = mLeftHeadBitmap.height

        mRectLeftF.left = 0f
        mRectLeftF.top = paddingTopBottom
        mRectLeftF.right = headWidth
        mRectLeftF.bottom = bottom.toFloat()
        canvas.drawBitmap(mLeftHeadBitmap, mRectLeft, mRectLeftF, mPaintDrawable)
        canvas.save()

        mRectRight.left = 0
        mRectRight.top = 0
        mRectRight.right = mRightHeadBitmap.width
        mRectRight.bottom = mRightHeadBitmap.height

        mRectRightF.left = viewWidth - headWidth
        mRectRightF.top = paddingTopBottom
        mRectRightF.right = viewWidth
        mRectRightF.bottom = bottom.toFloat()
        canvas.drawBitmap(mRightHeadBitmap, mRectRight, mRectRightF, mPaintDrawable)
        canvas.save()

        // <editor-fold defaultstate="collapsed" desc="计算进度">
        // 蓝色
        var b = mBlueProgress
        // One bar step per frame toward the target, snapping when the next step would reach or
        // pass it. Example: value 0, target 12, skip +5 gives 5, 10, then 15 < 12 fails and it
        // snaps to 12; with skip -5 from 20 to 8 it gives 15, 10, then 8.
        val blueTemp: Boolean =
            if (mSkipBlueProgress > 0) {
                b + mSkipBlueProgress < mFinalBlueProgress
            } else {
                b + mSkipBlueProgress > mFinalBlueProgress
            }
        if (blueTemp) {
            b += mSkipBlueProgress
        } else {
            b = mFinalBlueProgress
        }
        mBlueProgress = b
        // 红色进度
        var r = mRedProgress
        val redTemp: Boolean =
            if (mSkipRedProgress > 0) {
                r + mSkipRedProgress < mFinalRedProgress
            } else {
                r + mSkipRedProgress > mFinalRedProgress
            }
        if (redTemp) {
            r += mSkipRedProgress
        } else {
            r = mFinalRedProgress
        }
        mRedProgress = r
        // The running bit clears only once both sides have snapped.
        if (!redTemp && !blueTemp) {
            removeFlag(FLAG_IS_PROGRESS_ANIMATION_RUNNING)
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="处理开场动画">
        if (hasFlag(FLAG_IS_OPENING_ANIMATION)) {
            // Grows the indicator by 0.05 per frame; the bit clears on the first frame where the
            // ratio is no longer below 1.
            if (mCenterIconRatio < 1f) {
                mCenterIconRatio += 0.05f
            } else {
                if (hasFlag(FLAG_IS_OPENING_ANIMATION)) {
                    removeFlag(FLAG_IS_OPENING_ANIMATION)
                }
            }
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="计算蓝色占比">
        if (mBlueProgress == mRedProgress) {
            // Equal values split in half; otherwise a side below 0 against a side at or above 0 is
            // pushed to the nearer clamp bound.
            mBlueWidthRatio = .5f
        } else {
            checkMinWidth()
            if (mBlueProgress < 0 && mRedProgress >= 0) {
                mBlueWidthRatio = mMinWidthRatio
            } else if (mBlueProgress >= 0 && mRedProgress < 0) {
                mBlueWidthRatio = 1 - mMinWidthRatio
            } else if (mBlueProgress < 0 && mRedProgress < 0) {
                // Both negative, e.g. blue -10 and red -30: 1 - (-10 / -40) = 0.75, so the less
                // negative blue side gets the larger share, then clamped.
                mBlueWidthRatio = 1 - mBlueProgress / (mBlueProgress + mRedProgress).toFloat()
                if (mBlueWidthRatio < mMinWidthRatio) {
                    mBlueWidthRatio = mMinWidthRatio
                } else if (mBlueWidthRatio > 1 - mMinWidthRatio) {
                    mBlueWidthRatio = 1 - mMinWidthRatio
                }
            } else {
                // Both at least 0: the plain share clamped to the range. Example with min 0.2: 30
                // and 70 give 0.3; 5 and 95 give 0.05, raised to 0.2.
                mBlueWidthRatio = mBlueProgress / (mBlueProgress + mRedProgress).toFloat()
                if (mBlueWidthRatio < mMinWidthRatio) {
                    mBlueWidthRatio = mMinWidthRatio
                } else if (mBlueWidthRatio > 1 - mMinWidthRatio) {
                    mBlueWidthRatio = 1 - mMinWidthRatio
                }
            }
        }
        // </editor-fold>

        val center = mBlueWidthRatio * bodyWidth + headWidth
        mRectLeft.left = 0
        mRectLeft.top = 0
        mRectLeft.right = mLeftBodyBitmap.width
        mRectLeft.bottom = mLeftBodyBitmap.height

        // The blue body runs from the left head to center = ratio * bodyWidth + headWidth; e.g.
        // bodyWidth 600, headWidth 50 and ratio 0.3 put it at 230. The red body runs from there to
        // the right head.
        mRectLeftF.left = headWidth
        mRectLeftF.top = paddingTopBottom
        mRectLeftF.right = center
        mRectLeftF.bottom = bottom.toFloat()
        canvas.drawBitmap(mLeftBodyBitmap, mRectLeft, mRectLeftF, mPaintDrawable)
        canvas.save()

        mRectRight.left = 0
        mRectRight.top = 0
        mRectRight.right = mRightBodyBitmap.width
        mRectRight.bottom = mRightBodyBitmap.height

        mRectRightF.left = mBlueWidthRatio * bodyWidth + headWidth
        mRectRightF.top = paddingTopBottom
        mRectRightF.right = bodyWidth + headWidth
        mRectRightF.bottom = bottom.toFloat()
        canvas.drawBitmap(mRightBodyBitmap, mRectRight, mRectRightF, mPaintDrawable)
        canvas.save()


        //具体占比移动位置中心线
        // <editor-fold defaultstate="collapsed" desc="绘制具体位移 中心线">
        if (mIndicatorBitmap != null) {
            // The indicator is scaled to the full view height, not the bar height, so with a ratio
            // above 1 it stands taller than the bar.
            val scale = viewHeight / mIndicatorBitmap!!.height.toFloat()
            val targetWidth = mIndicatorBitmap!!.width * scale
            val halfWidth = targetWidth / 2
            // During the opening grow the rect shrinks about its centre: at ratio 0 its top and
            // bottom meet at viewHeight / 2, at 1 it fills the height. Each side is inset by half
            // the unscaled bitmap width times (1 - ratio).
            val circleOffset = mIndicatorBitmap!!.width * (1 - mCenterIconRatio) / 2
            mRectCenter.left = 0
            mRectCenter.top = 0
            mRectCenter.right = mIndicatorBitmap!!.width
            mRectCenter.bottom = mIndicatorBitmap!!.height

            mRectCenterF.left = center - halfWidth + circleOffset
            mRectCenterF.top = viewHeight / 2 * (1 - mCenterIconRatio)
            mRectCenterF.right = center + halfWidth - circleOffset
            mRectCenterF.bottom = viewHeight - viewHeight / 2 * (1 - mCenterIconRatio)
            canvas.drawBitmap(mIndicatorBitmap!!, mRectCenter, mRectCenterF, mPaintDrawable)
            canvas.save()
        }
        // </editor-fold>

        val blueWidth = (mRectLeftF.right - mRectLeftF.left) + headWidth / 2
        // Width of each side's burning area: its body plus half a head. mRectLeftF.left still
        // holds headWidth from the blue body, so bluePointX is headWidth / 4.
        val redWidth = (mRectRightF.right - mRectRightF.left) + headWidth / 2
        val bluePointX = mRectLeftF.left / 4
        val width = viewWidth

        // <editor-fold defaultstate="collapsed" desc="绘制燃烧状态">
        if (hasFlag(FLAG_BLUE_STATE_BURNING)) {
            // A phase from 0 to 1 repeating every 300 ms, used to slide the tiles by up to one
            // tile width so they appear to scroll.
            val curTimeMillis = System.currentTimeMillis()
            val alphaDuration = 300L
            val alphaOffset = (curTimeMillis % alphaDuration).toFloat() / alphaDuration
            if (mLeadBitmapLeft != null) {
                val viewW = this.width.toFloat()
                val viewH = height.toFloat()
                // Tiles and mask are drawn into an offscreen layer so the DST_IN mask multiplies
                // only the tiles, not the bar beneath; restoreToCount composites the layer and
                // drops the clip and translations.
                val layer = canvas.saveLayer(0F, 0F, viewW, viewH, null)
                // bottom and the bitmap height are both Int, so this scale is a whole number; e.g.
                // bottom 105 over a 40 px tall bitmap gives 2, making tiles twice the bitmap
                // width.
                val leadScale = bottom / mLeadBitmapLeft!!.height
                val leadWidth = mLeadBitmapLeft!!.width * leadScale
                val leadWidthF = leadWidth.toFloat()
                // One more tile than fits whole, so the strip still covers the area after shifting
                // by up to one tile.
                val leadNums = (blueWidth / leadWidth).toInt() + 1

                // 准备好Rect
                mRectLeft.left = 0
                mRectLeft.top = 0
                mRectLeft.right = mLeadBitmapLeft!!.width
                mRectLeft.bottom = mLeadBitmapLeft!!.height
                // 为了防止跑偏浮动偏移
                mRectLeftF.top = paddingTopBottom
                mRectLeftF.bottom = bottom.toFloat()

                // 切掉一部分（进度条宽度）
                val clipLeft = bluePointX.toInt()
                // Clip runs on x from headWidth / 4 to headWidth / 2 + blueWidth, and on y from 0
                // to bottom.
                val clipRight = (bluePointX * 2).toInt() + blueWidth.toInt()
                canvas.clipRect(
                    clipLeft,
                    0,
                    clipRight,
                    bottom
                )

                // 绘制
                mPaintDrawable.alpha = 255

                for (i in 0 until leadNums) {
                    // Tiles start at bluePointX and move right by phase times the tile width,
                    // wrapping every 300 ms.
                    val offset = bluePointX + alphaOffset * leadWidthF

                    mRectLeftF.left = offset + leadWidth * i
                    mRectLeftF.right = offset + leadWidth * (i + 1)
                    canvas.drawBitmap(
                        mLeadBitmapLeft!!,
                        mRectLeft,
                        mRectLeftF,
                        mPaintDrawable
                    )
                }

                // 蒙板效果流动
                val layerReact = mLeadBitmapLeft!!.width * 4f
                // 不会有很快的滑动速度
                val progress = (curTimeMillis % LAYER_DURAION) / LAYER_DURAION.toFloat()
                val translate =
                    progress * (clipRight - clipLeft + layerReact) - layerReact

                // 开始绘制
                mLayerPaint.xfermode = buildHighlightXfermode()
                // Mask pass in clip-local coordinates: a 40% strip up to translate, the
                // 40%-100%-40% band of width layerReact, then 40% to the clip's right edge.
                // translate runs from -layerReact to the clip width every 1000 ms, so the bright
                // band sweeps left to right across the tiles.
                canvas.translate(clipLeft.toFloat(), 0f)
                buildNormalShader(1f, mLayerPaint)
                canvas.drawRect(0f, 0f, translate, viewH, mLayerPaint)
                canvas.translate(translate, 0f)
                buildHighlightShader(layerReact, mLayerPaint)
                canvas.drawRect(0f, 0f, layerReact, viewH, mLayerPaint)
                canvas.translate(layerReact, 0f)
                buildNormalShader(1f, mLayerPaint)
                canvas.drawRect(0f, 0f, clipRight - (clipLeft + translate + layerReact), viewH, mLayerPaint)
                mLayerPaint.xfermode = null

                canvas.restoreToCount(layer)
            }
        }

        // Red mirror of the blue burning step: rotated tiles, with the clip placed on the red side
        // and the scroll and sweep running the other way.
        if (hasFlag(FLAG_RED_STATE_BURNING)) {
            val curTimeMillis = System.currentTimeMillis()
            val alphaDuration = 300L
            val alphaOffset = (curTimeMillis % alphaDuration).toFloat() / alphaDuration
            if (mLeadBitmapRight != null) {
                val viewW = this.width.toFloat()
                val viewH = height.toFloat()
                val layer = canvas.saveLayer(0F, 0F, viewW, viewH, null)
                val leadScale = bottom / mLeadBitmapRight!!.height
                val leadWidth = mLeadBitmapRight!!.width * leadScale
                val leadWidthF = leadWidth.toFloat()
                val leadNums = (redWidth / leadWidth).toInt() + 1

                // 准备好Rect
                mRectRight.left = 0
                mRectRight.top = 0
                mRectRight.right = mLeadBitmapRight!!.width
                mRectRight.bottom = mLeadBitmapRight!!.height
                // 为了防止跑偏浮动偏移
                mRectRightF.top = paddingTopBottom
                mRectRightF.bottom = bottom.toFloat()

                // 切掉一部分（进度条宽度）
                val clipLeft = blueWidth.toInt()
                // Red area starts at blueWidth and stops 2 * mTextMargin short of the view width;
                // redWidth only sets the tile count.
                val clipRight = (width - mTextMargin * 2).toInt()
                canvas.clipRect(
                    clipLeft,
                    0,
                    clipRight,
                    bottom
                )

                // 绘制
                for (i in 0 until leadNums) {
                    // (1 - phase) moves the tiles left as time passes, opposite to the blue side.
                    val offset = blueWidth + (1 - alphaOffset) * leadWidthF

                    mRectRightF.left = offset + leadWidth * i
                    mRectRightF.right = offset + leadWidth * (i + 1)
                    canvas.drawBitmap(
                        mLeadBitmapRight!!,
                        mRectRight,
                        mRectRightF,
                        mPaintDrawable
                    )
                }

                // 蒙板效果流动
                val layerReact = mLeadBitmapRight!!.width * 4f
                // 不会有很快的滑动速度
                val progress = (curTimeMillis % LAYER_DURAION) / LAYER_DURAION.toFloat()
                val clipWidth = (clipRight - clipLeft).toFloat()
                // translate falls from the clip width to -layerReact every 1000 ms, so the band
                // sweeps right to left.
                val translate = clipWidth - progress * (clipWidth + layerReact)

                // 开始绘制
                mLayerPaint.xfermode = buildHighlightXfermode()
                canvas.translate(clipLeft.toFloat(), 0f)
                buildNormalShader(1f, mLayerPaint)
                canvas.drawRect(0f, 0f, translate, viewH, mLayerPaint)
                canvas.translate(translate, 0f)
                buildHighlightShader(layerReact, mLayerPaint)
                canvas.drawRect(0f, 0f, layerReact, viewH, mLayerPaint)
                canvas.translate(layerReact, 0f)
                buildNormalShader(1f, mLayerPaint)
                canvas.drawRect(0f, 0f, clipRight - (clipLeft + translate + layerReact), viewH, mLayerPaint)
                mLayerPaint.xfermode = null

                canvas.restoreToCount(layer)
            }
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="绘制爆表">
        if (hasFlag(FLAG_BLUE_AHEAD_SCORE)) {
            // With a show duration of 0, needMove holds once any millisecond has passed; needHide
            // holds from 4000 ms after the timestamp. Timestamp, slide and alpha are shared with
            // the red icon, so with both bits on, the slide and fade advance twice per frame.
            val needMove =
                mAheadScoreShowTimestamp + aheadScoreIconShowDuration < System.currentTimeMillis()
            val needHide =
                mAheadScoreShowTimestamp + aheadScoreIconHideDuration <= System.currentTimeMillis()
            // Slides in by 0.1 per frame and stops once past 1, moving the icon about 100 px.
            if (mAheadScoreProportion <= 1) {
                mAheadScoreProportion += 0.1f
            }
            // Fade: alpha falls by 30 per frame from 255 (225, 195, ... 15); the next frame finds
            // it below 30, sets it to 1 and clears the bit.
            if (needHide && needMove) {
                if (mAheadScoreAlpha < 30) {
                    mAheadScoreAlpha = 1
                    removeFlag(FLAG_BLUE_AHEAD_SCORE)
                } else {
                    mAheadScoreAlpha -= 30
                }
            } else {
                mAheadScoreAlpha = 255
            }
            if (mBlueAheadScoreBitmap != null) {
                // Blue icon centred within the head plus half the body, then slid right by up to
                // mAheadScoreMoveX; its width stays the bitmap width while its height is stretched
                // to the bar.
                val marginLeft =
                    (headWidth + bodyWidth * 0.5f - mBlueAheadScoreBitmap!!.width) / 2
                mRectLeft.left = 0
                mRectLeft.top = 0
                mRectLeft.right = mBlueAheadScoreBitmap!!.width
                mRectLeft.bottom = mBlueAheadScoreBitmap!!.height

                // 为了防止跑偏浮动偏移
                mRectLeftF.top = paddingTopBottom
                mRectLeftF.bottom = bottom.toFloat()
                mRectLeftF.left = marginLeft + mAheadScoreMoveX * mAheadScoreProportion
                mRectLeftF.right =
                    mBlueAheadScoreBitmap!!.width + marginLeft + mAheadScoreMoveX * mAheadScoreProportion
                mPaintDrawable.alpha = mAheadScoreAlpha
                canvas.drawBitmap(
                    mBlueAheadScoreBitmap!!,
                    mRectLeft,
                    mRectLeftF,
                    mPaintDrawable
                )
            }
        }
        if (hasFlag(FLAG_RED_AHEAD_SCORE)) {
            val needMove =
                mAheadScoreShowTimestamp + aheadScoreIconShowDuration < System.currentTimeMillis()
            val needHide =
                mAheadScoreShowTimestamp + aheadScoreIconHideDuration <= System.currentTimeMillis()
            if (mAheadScoreProportion <= 1) {
                mAheadScoreProportion += 0.1f
            }
            if (needHide && needMove) {
                if (mAheadScoreAlpha < 30) {
                    mAheadScoreAlpha = 1
                    removeFlag(FLAG_RED_AHEAD_SCORE)
                } else {
                    mAheadScoreAlpha -= 30
                }
            } else {
                mAheadScoreAlpha = 255
            }
            if (mRedAheadScoreBitmap != null) {
                // Red icon starts mAheadScoreMoveX right of viewWidth * 0.75 - bitmap width and
                // slides left by about that distance, ending with its right edge near three
                // quarters of the view.
                val targetWidth = viewWidth * 0.75f - mRedAheadScoreBitmap!!.width + mAheadScoreMoveX
                mRectRight.left = 0
                mRectRight.top = 0
                mRectRight.right = mRedAheadScoreBitmap!!.width
                mRectRight.bottom = mRedAheadScoreBitmap!!.height

                // 为了防止跑偏浮动偏移
                mRectRightF.top = paddingTopBottom
                mRectRightF.bottom = bottom.toFloat()
                mRectRightF.left = targetWidth - mAheadScoreMoveX * mAheadScoreProportion
                mRectRightF.right = targetWidth + mRedAheadScoreBitmap!!.width - mAheadScoreMoveX * mAheadScoreProportion
                mPaintDrawable.alpha = mAheadScoreAlpha
                canvas.drawBitmap(
                    mRedAheadScoreBitmap!!,
                    mRectRight,
                    mRectRightF,
                    mPaintDrawable
                )
            }
        }

        // </editor-fold>

        mPaintDrawable.alpha = 255

        // <editor-fold defaultstate="collapsed" desc="绘制文字">
        if (!hasFlag(FLAG_IS_OPENING_ANIMATION) || !hasFlag(FLAG_COMPLETE_SHOW_NUM)) {
            // 蓝色
            var b = mTextBlueProgress
            // Runs unless the opening is on and the numbers are settled; steps the printed
            // counters as the bar is stepped and sets a per-side bit when a side snaps to its
            // target.
            val finalTextBlueProgress =
                if (mSkipBlueProgress > 0) {
                    b + mSkipBlueProgress < mFinalBlueProgress
                } else {
                    b + mSkipBlueProgress > mFinalBlueProgress
                }
            if (finalTextBlueProgress) {
                b += mSkipBlueProgress
            } else {
                b = mFinalBlueProgress
                if (!hasFlag(FLAG_BLUE_COMPLETE_SHOW_NUM)) {
                    addFlag(FLAG_BLUE_COMPLETE_SHOW_NUM)
                }
            }
            mTextBlueProgress = b

            // 红色
            var r = mTextRedProgress
            val finalTextRedProgress =
                if (mSkipRedProgress > 0) {
                    r + mSkipRedProgress < mFinalRedProgress
                } else {
                    r + mSkipRedProgress > mFinalRedProgress
                }
            if (finalTextRedProgress) {
                r += mSkipRedProgress
            } else {
                r = mFinalRedProgress
                if (!hasFlag(FLAG_RED_COMPLETE_SHOW_NUM)) {
                    addFlag(FLAG_RED_COMPLETE_SHOW_NUM)
                }
            }
            mTextRedProgress = r
            val textBlue = mTextBlueProgress.toString()
            // Only the red number is measured, for right alignment; the blue one is left-aligned
            // at mTextMargin.
            mPaintText.getTextBounds(mTextRedProgress.toString(), 0, mTextRedProgress.toString().length,mRect)
            mTextWidth = mRect.width().toFloat()
            mTextHeight = mRect.height().toFloat()

            mPaintText.getFontMetrics(mFontMetrics)
            // ascent is negative, so the baseline sits below the middle by half the glyph height;
            // e.g. ascent -30 and descent 8 give offY -11 and baseline viewHeight / 2 + 11.
            val fontTotalHeight = mFontMetrics.descent + mFontMetrics.ascent
            val offY = fontTotalHeight / 2
            val baseline = viewHeight / 2 - offY
            canvas.drawText(textBlue, mTextMargin.toFloat(), baseline, mPaintText)
            val textRed = mTextRedProgress.toString()
            canvas.drawText(
                textRed,
                viewWidth - mTextWidth - mTextMargin,
                baseline,
                mPaintText
            )
            // When both sides have snapped, the two side bits fold into FLAG_COMPLETE_SHOW_NUM,
            // which lets the redraw loop end once no other bit keeps it going.
            if (hasFlag(FLAG_BLUE_COMPLETE_SHOW_NUM) && hasFlag(FLAG_RED_COMPLETE_SHOW_NUM)) {
                if (!hasFlag(FLAG_COMPLETE_SHOW_NUM)) {
                    removeFlag(FLAG_BLUE_COMPLETE_SHOW_NUM)
                    removeFlag(FLAG_RED_COMPLETE_SHOW_NUM)
                    addFlag(FLAG_COMPLETE_SHOW_NUM)
                }
            }
        }
        // </editor-fold>

        if (hasFlag(FLAG_RED_AHEAD_SCORE) || hasFlag(FLAG_BLUE_AHEAD_SCORE) || hasFlag(
                FLAG_RED_STATE_BURNING
            )
            || hasFlag(FLAG_BLUE_STATE_BURNING) || hasFlag(FLAG_IS_OPENING_ANIMATION) || hasFlag(
                FLAG_IS_PROGRESS_ANIMATION_RUNNING
            )
            || !hasFlag(FLAG_COMPLETE_SHOW_NUM)
        ) {
            // Keeps posting frames while any effect, the opening, the bar stepping or the number
            // stepping is still in progress.
            postInvalidateOnAnimation()
        }
    }
    // </editor-fold>

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reloads only after a real detach; the first attach uses the bitmaps from init.
        if (isDetachedFrom) {
            // The bitmaps recycled on detach are decoded again before the next draw.
            mIndicatorBitmap = BitmapFactory.decodeResource(resources, mIndicatorResId)
            mLeadBitmapLeft = BitmapFactory.decodeResource(resources, mLeadResId)
            mLeadBitmapRight = mLeadBitmapLeft?.let {
                Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(180f) }, true)
            }
            mBlueAheadScoreBitmap = BitmapFactory.decodeResource(resources, mBlueAheadScoreResId)
            mRedAheadScoreBitmap = BitmapFactory.decodeResource(resources, mRedAheadScoreResId)
            mLeftHeadBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_blue_team1)
            mLeftBodyBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_blue_team2)
            mRightHeadBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_red_team1)
            mRightBodyBitmap = loadBitmapFromResource(R.drawable.songquiz_progress_bar_red_team2)
        }
        isDetachedFrom = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Set before recycling so any later draw returns early instead of touching recycled
        // bitmaps.
        isDetachedFrom = true
        // Every bitmap is recycled on detach and decoded again on the next attach.
        recycleBitmap()
        stop()
    }

    /**
     * 安全销毁 bitmap 进度条暂时一直存在 不销毁
     */
    private fun recycleBitmap() {
        // Nullable bitmaps are recycled and set to null; the four team bitmaps are non-nullable,
        // so they stay assigned, recycled, until a reattach decodes new ones.
        if (mIndicatorBitmap != null) {
            mIndicatorBitmap!!.recycle()
        }
        mIndicatorBitmap = null
        if (mLeadBitmapLeft != null) {
            mLeadBitmapLeft!!.recycle()
        }
        mLeadBitmapLeft = null
        if (mLeadBitmapRight != null) {
            mLeadBitmapRight!!.recycle()
        }
        mLeadBitmapRight = null
        if (mBlueAheadScoreBitmap != null) {
            mBlueAheadScoreBitmap!!.recycle()
        }
        mBlueAheadScoreBitmap = null
        if (mRedAheadScoreBitmap != null) {
            mRedAheadScoreBitmap!!.recycle()
        }
        mRedAheadScoreBitmap = null

        mLeftHeadBitmap.recycle()
        mLeftBodyBitmap.recycle()
        mRightHeadBitmap.recycle()
        mRightBodyBitmap.recycle()
    }

    /**
     * 校验最小宽度
     */
    private fun checkMinWidth() {
        // Raises the stored ratio to the minimum; onDraw calls it before the branches that
        // recompute the ratio.
        if (mBlueWidthRatio < mMinWidthRatio) {
            mBlueWidthRatio = mMinWidthRatio
        }
    }

    // <editor-fold defaultstate="collapsed" desc="MeasureSpec">
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Also stores the sizes in viewWidth and viewHeight for onDraw.
        val width = measureWidth(widthMeasureSpec)
        val height = measureHeight(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private fun measureHeight(measureSpec: Int): Int {
        var result: Int
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        // Only an exact spec gives a size; AT_MOST gives min(0, size), which is 0, and UNSPECIFIED
        // gives 0, so wrap_content measures this view as zero.
        if (mode == MeasureSpec.EXACTLY) {
            // User chose how big to make window
            result = size
        } else if (mode == MeasureSpec.AT_MOST) {
            // Window wants to be of this height
            result = Math.min(0, size)
        } else {
            // Window wants to be some default height
            // Use default size
            result = 0
        }
        viewHeight = result.toFloat()
        return result
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private fun measureWidth(measureSpec: Int): Int {
        var result: Int
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        // Same rule as measureHeight, applied to the width.
        if (mode == MeasureSpec.EXACTLY) {
            // User chose how big to make window
            result = size
        } else if (mode == MeasureSpec.AT_MOST) {
            // Window wants to be of this width
            result = Math.min(0, size)
        } else {
            // Window wants to be some default width
            // Use default size
            result = 0
        }
        viewWidth = result.toFloat()
        return result
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed">
    /**
     * BitBool 方法 辅助方法
     *
     * Has flag.
     *
     * @return the boolean
     */
    private fun hasFlag(x: Int): Boolean {
        // Named infix calls bind tighter than !=, so this is (x and mFlags) != 0: true when any
        // bit of x is set.
        return x and mFlags != 0
    }

    /**
     * BitBool 方法 辅助方法
     *
     * Add flag.
     */
    private fun addFlag(x: Int) {
        mFlags = mFlags or x
    }

    /**
     * BitBool 方法 辅助方法
     *
     * Remove flag.
     */
    private fun removeFlag(x: Int) {
        // Clears x's bits and leaves the others.
        mFlags = mFlags and x.inv()
    }

    // </editor-fold>

    companion object {
        // 爆表图标显示的时间
        private const val aheadScoreIconShowDuration: Long = 0
        // 进度动画参数 //
        private const val defaultProgress = 1000
        // 进度条对应的进度值数字展示的最大时间
        private const val progressTextNumMaxShowTime: Long = 150
        // 卡位数相差小的最小跳数
        private const val progressNumMinSkipPlus = 5

        /**
         * The two per-frame steps setProgress picks from; they set how fast the bar and numbers
         * count, e.g. a change of 40 takes 8 frames.
         */
        private const val progressNumMinSkipReduce = -5
        // 爆表图标完全消失的时间
        private const val aheadScoreIconHideDuration: Long = 4000
    }
}
