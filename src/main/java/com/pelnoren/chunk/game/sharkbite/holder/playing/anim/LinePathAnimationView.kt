/*
 * Draws a straight stroke that grows from a start point toward an end point over a set duration,
 * then tells a listener when the time is up. Either setLineAnimationPath overload stores the
 * points, their offset and a start timestamp, clears the path and invalidates. onDraw then turns
 * elapsed time into progress, extends the path and schedules the next frame until the duration has
 * passed. Color, stroke width and duration come from XML attributes when given.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.anim

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.pelnoren.party.R

internal class LinePathAnimationView : View {

    private val _paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val _path = Path()

    /**
     * onDraw draws only when _start, _end, _offset and _duration are all non-null. _offset caches
     * end minus start.
     */
    private var _start: PointF? = null
    private var _end: PointF? = null
    private var _offset: PointF? = null
    /**
     * This stays null for a view built without attributes until the duration overload of
     * setLineAnimationPath is called.
     */
    private var _duration: Long? = null
    /**
     * Taken from SystemClock.elapsedRealtime, so wall-clock changes do not shift the timing.
     */
    private var _animationStartTime: Long = 0

    private var _listener: OnAnimationListener? = null

    constructor(context: Context?) : super(context) {
        _paint.style = Paint.Style.STROKE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        _paint.style = Paint.Style.STROKE
        initAttr(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _paint.style = Paint.Style.STROKE
        initAttr(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        _paint.style = Paint.Style.STROKE
        initAttr(context, attrs)
    }

    /**
     * Attributes are read only when both context and attrs are non-null. The defaults are
     * design_white, 1 px and 100 ms.
     */
    private fun initAttr(context: Context?, attrs: AttributeSet?) {
        if (context != null && attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinePathAnimationView)
            try {
                _paint.color = typedArray.getColor(R.styleable.LinePathAnimationView_linePathAnimationView_color, ContextCompat.getColor(context, R.color.design_white))
                _paint.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.LinePathAnimationView_linePathAnimationView_strokeWidth, 1).toFloat()
                _duration = typedArray.getInt(R.styleable.LinePathAnimationView_linePathAnimationView_duration, 100).toLong()
            } finally {
                typedArray.recycle()
            }
        }
    }

    /**
     * With forceNotify true (the default), the animation restarts even for unchanged points. With
     * false, it restarts only when a point differs.
     */
    fun setLineAnimationPath(start: PointF, end: PointF, forceNotify: Boolean = true) {
        if (start != _start || end != _end || forceNotify) {
            _start = start
            _end = end
            _offset = PointF(end.x - start.x, end.y - start.y)
            _path.reset()
            _animationStartTime = SystemClock.elapsedRealtime()
            invalidate()
        }
    }

    fun setLineAnimationPath(start: PointF, end: PointF, duration: Long) {
        // An identical call leaves a running animation untouched. Changing either point or the
        // duration restarts it from zero.
        if (start != _start || end != _end || duration != _duration) {
            _start = start
            _end = end
            _duration = duration
            _offset = PointF(end.x - start.x, end.y - start.y)
            _path.reset()
            _animationStartTime = SystemClock.elapsedRealtime()
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val start = _start
        val end = _end
        val offset = _offset
        val duration = _duration
        if (start != null && end != null && duration != null && offset != null) {
            val spanTime = SystemClock.elapsedRealtime() - _animationStartTime
            // Example: with a duration of 100 ms and 40 ms elapsed, progress is 0.4, so the tip
            // sits 40% of the way from start to end.
            val progress = if (spanTime >= duration) 1f else spanTime * 1f / duration
            if (spanTime < duration) {
                // The path is reset only when a new animation starts, so each frame adds another
                // segment from start to the current tip.
                _path.moveTo(start.x, start.y)
                _path.lineTo(start.x + offset.x * progress, start.y + offset.y * progress)
                if (canvas != null) {
                    canvas.drawPath(_path, _paint)
                }
                // Requests the next frame, which keeps the line growing until the duration passes.
                postInvalidateOnAnimation()
            } else {
                // After the duration, nothing is drawn, and the listener gets the overshoot in ms.
                // This happens again on every later redraw.
                val listener = _listener
                if (listener != null) {
                    listener.onAnimationEnd(spanTime - duration)
                }
            }
        }
    }

    fun setOnAnimationListener(listener: OnAnimationListener) {
        _listener = listener
    }

    internal interface OnAnimationListener {
        fun onAnimationEnd(endPastTime: Long)
    }

}
