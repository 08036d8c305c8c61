/*
 * Draws a two-half toggle, with music on the left and video on the right, and highlights the
 * active half, held in mState, with a pill filled in enableColor and its enabled icon. Icons,
 * sizes, colour and tap rules come from styled attributes read once in the constructor.
 * onSizeChanged computes the half rects and centred icon rects that onDraw reuses. onTouchEvent
 * follows one tap from down to up, cancels it on too much movement or on a cross to the wrong
 * half, and reports the requested state to listener. The view never changes mState on its own; the
 * caller must call switchState to move the highlight.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.pelnoren.party.R
import kotlin.math.abs

/**
 * description:切换歌声和视频的view
 */
class MusicVideoSwitchView : View {

    private val musicRect = RectF()
    private val videoRect = RectF()
    private var musicDrawableEnable: Drawable? = null
    private var musicDrawableDisable: Drawable? = null
    private var videoDrawableEnable: Drawable? = null
    private var videoDrawableDisable: Drawable? = null
    var listener: MusicVideoSwitchListener? = null
    private val musicDrawableRect = Rect()
    private val videoDrawableRect = Rect()
    /**
     * Filled only by onSizeChanged; touch handling reads it for the vertical bounds check and the
     * half-width split, so both see 0 before the first layout.
     */
    private val wh = arrayOf(0, 0) // 0是width，1是height
    private var enableColor = 0
    private val paint: Paint
    /**
     * Expected to be stateMusic or stateVideo; any other value draws no highlight, because the
     * when in onDraw has no else branch.
     */
    private var mState = stateMusic
    private var drawableWidth = 0
    private var drawableHeight = 0

    /**
     * The state a pending tap would request, or stateNone once the tap has been rejected or
     * cancelled.
     */
    private var clickState = stateNone
    private var clickMoveRange = 20f // 点击事件的移动容差值
    /**
     * Minimum milliseconds after an accepted tap before a new ACTION_DOWN is accepted.
     */
    private var clickInterval: Long = 500 //点中的时间间隔
    private var preClickTimeMillis = 0L
    private var availableClick = false
    /**
     * With clickAreaPart only the inactive half starts a tap; any other value lets a tap anywhere
     * request the opposite state.
     */
    private var clickArea = clickAreaPart
    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Must run before the colour is set, since enableColor stays 0 (fully transparent ARGB)
        // until the attribute is read.
        readAttributes(context, attrs)
        paint.color = enableColor
    }

    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        context?.let {
            val typedArray = it.obtainStyledAttributes(attrs, R.styleable.MusicVideoSwitchView)
            mState = typedArray.getInteger(R.styleable.MusicVideoSwitchView_mvs_state, mState)
            // Read as a dimension in pixels, so the default of 20 is raw pixels, not dp.
            clickMoveRange = typedArray.getDimensionPixelSize(R.styleable.MusicVideoSwitchView_mvs_clickRange, clickMoveRange.toInt()).toFloat()
            clickInterval = typedArray.getInteger(R.styleable.MusicVideoSwitchView_mvs_clickInterval, clickInterval.toInt()).toLong()
            enableColor = typedArray.getColor(R.styleable.MusicVideoSwitchView_mvs_enableColor, enableColor)
            musicDrawableDisable = typedArray.getDrawable(R.styleable.MusicVideoSwitchView_mvs_musicDrawableDisable)
            musicDrawableEnable = typedArray.getDrawable(R.styleable.MusicVideoSwitchView_mvs_musicDrawableEnable)
            videoDrawableDisable = typedArray.getDrawable(R.styleable.MusicVideoSwitchView_mvs_videoDrawableDisable)
            videoDrawableEnable = typedArray.getDrawable(R.styleable.MusicVideoSwitchView_mvs_videoDrawableEnable)
            // Both icon sizes default to 0, which gives empty icon rects unless the attributes are
            // set.
            drawableWidth = typedArray.getDimensionPixelSize(R.styleable.MusicVideoSwitchView_mvs_DrawableWidth, drawableWidth)
            drawableHeight = typedArray.getDimensionPixelSize(R.styleable.MusicVideoSwitchView_mvs_DrawableHeight, drawableHeight)
            clickArea = typedArray.getInteger(R.styleable.MusicVideoSwitchView_mvs_clickableArea, clickArea)
            typedArray.recycle()
        }
    }

    /**
     * Redraws only when the state really changes; postInvalidate also allows calls from off the UI
     * thread.
     */
    fun switchState(state: Int) {
        if (mState != state) {
            mState = state
            postInvalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        wh[0] = w
        wh[1] = h
        // Integer division, e.g. w=201, h=80, drawableWidth=24: halfw=100, quartw=50, halfh=40,
        // music rect x 0..100, video rect x 100..201, icons x 38..62 and 138..162, so any odd
        // pixel goes to the video half.
        val halfw = w / 2
        val quartw = halfw / 2
        val halfh = h / 2
        musicRect.set(0f, 0f, halfw.toFloat(), h.toFloat())
        videoRect.set(musicRect.right, musicRect.top, w.toFloat(), musicRect.bottom)
        val halfdw = drawableWidth / 2
        val halfdh = drawableHeight / 2
        musicDrawableRect.set(quartw - halfdw, halfh - halfdh, quartw + halfdw, halfh + halfdh)
        val drawablex2 = halfw + quartw
        videoDrawableRect.set(drawablex2 - halfdw, halfh - halfdh, drawablex2 + halfdw, halfh + halfdh)

    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let { it ->
            musicDrawableDisable?.let {
                it.bounds = musicDrawableRect
                it.draw(canvas)
            }
            videoDrawableDisable?.let {
                it.bounds = videoDrawableRect
                it.draw(canvas)
            }
            when (mState) {
                stateMusic -> {
                    // rx is always half the rect height, which makes both ends fully rounded.
                    val rx = (musicRect.height() / 2f).coerceAtMost(musicRect.height() / 2f)
                    canvas.drawRoundRect(musicRect, rx, rx, paint)
                    musicDrawableEnable?.let {
                        it.bounds = musicDrawableRect
                        it.draw(canvas)
                    }
                }
                stateVideo -> {
                    val rx = (videoRect.height() / 2f).coerceAtMost(videoRect.height() / 2f)
                    canvas.drawRoundRect(videoRect, rx, rx, paint)
                    videoDrawableEnable?.let {
                        it.bounds = videoDrawableRect
                        it.draw(canvas)
                    }
                }
            }
        }
    }

    /**
     * Called from ACTION_UP so that regular click listeners and accessibility still see the tap.
     */
    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var consume = false
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Rejects the press if it comes within clickInterval of the last accepted tap
                    // or falls outside the view's height.
                    if (System.currentTimeMillis() - preClickTimeMillis < clickInterval || it.y < 0 || it.y > wh[1]) {
                        clickState = stateNone
                        availableClick = false
                    } else {
                        if (clickArea == clickAreaPart) {
                            // A press exactly on the split (x == 100 when w=201) matches neither
                            // branch and is rejected.
                            if (it.x < wh[0] / 2 && mState == stateVideo) {
                                clickState = stateMusic
                                availableClick = true
                                downX = it.x
                                downY = it.y
                            } else if (it.x > wh[0] / 2 && mState == stateMusic) {
                                clickState = stateVideo
                                availableClick = true
                                downX = it.x
                                downY = it.y
                            } else {
                                clickState = stateNone
                                availableClick = false
                            }
                        } else {
                            // Whole-view mode: the target is always the opposite of the current
                            // state.
                            clickState = if (mState == stateVideo) {
                                stateMusic
                            } else {
                                stateVideo
                            }
                            availableClick = true
                            downX = it.x
                            downY = it.y
                        }
                    }
                    // Returning false on ACTION_DOWN means the view gets no more events from that
                    // gesture.
                    consume = availableClick
                }
                MotionEvent.ACTION_MOVE -> {
                    if (availableClick) {
                        when {
                            // Moving more than clickMoveRange on either axis turns the press into
                            // a drag and cancels it.
                            abs(downX - it.x) > clickMoveRange -> {
                                clickState = stateNone
                                availableClick = false
                            }
                            abs(downY - it.y) > clickMoveRange -> {
                                clickState = stateNone
                                availableClick = false
                            }
                            else -> {
                                // In part mode, sliding onto the other half cancels the tap.
                                if (clickArea == clickAreaPart) {
                                    when {
                                        it.x < wh[0] / 2 && clickState != stateMusic -> {
                                            clickState = stateNone
                                            availableClick = false
                                        }
                                        it.x > wh[0] / 2 && clickState != stateVideo -> {
                                            clickState = stateNone
                                            availableClick = false
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    consume = availableClick
                }
                MotionEvent.ACTION_UP -> {
                    // Fires only if the tap survived and asks for a state other than the current
                    // one; the timestamp starts the debounce window for the next press.
                    if (availableClick && clickState != mState) {
                        if (clickState != stateNone) {
                            listener?.let {
                                it.onStateClicked(clickState)
                            }
                        }
                        performClick()
                        preClickTimeMillis = System.currentTimeMillis()
                        consume = true
                    } else {
                        consume = false
                    }
                    // Reset on every up event, so the next gesture starts clean.
                    availableClick = false
                    clickState = stateNone
                }
            }
        }

        return consume
    }

    /**
     * Receives the requested state; the view keeps drawing the old state until switchState is
     * called.
     */
    interface MusicVideoSwitchListener {
        fun onStateClicked(state: Int)
    }

    /**
     * These integers must match the values used by the mvs_state and mvs_clickableArea attributes.
     */
    companion object {
        const val stateNone = -1
        const val stateMusic = 0
        const val stateVideo = 1
        const val clickAreaPart = 0
        const val clickAreaAll = 1
    }
}
