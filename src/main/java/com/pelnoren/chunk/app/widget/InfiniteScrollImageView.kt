/*
 * Scrolls its drawable endlessly to the left. Each frame takes progress in [0,1) from wall-clock
 * time modulo a fixed period and shifts the canvas left by that fraction of the drawn image width.
 * It draws the image twice side by side so no gap shows, and it re-posts an invalidation from
 * every draw. stop() freezes progress at its last value, and start() backdates the start time so
 * motion resumes from the same spot.
 */
package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtLeast

class InfiniteScrollImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var _isStarted: Boolean = true
    private val _duration: Long = 12918L
    /**
     * -1 means no frame has been drawn yet; the first draw stores the current time and uses
     * progress 0.
     */
    private var _startTimeMillis = -1L
    private var _preProgress = 0f

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        val drawable = drawable ?: return super.onDraw(canvas)
        var progress: Float
        if (_isStarted) {
            val now = System.currentTimeMillis()
            if (_startTimeMillis == -1L) {
                _startTimeMillis = now
                progress = 0f
            } else {
                val dur = now - _startTimeMillis
                // Example with period 12918 ms: 20000 ms elapsed gives remain 7082, the start
                // moves forward so only 7082 ms count as elapsed, and progress is about 0.548.
                val remain = dur % _duration
                if (dur > _duration) {
                    _startTimeMillis = now - remain
                }
                progress = remain.toFloat() / _duration.toFloat()
            }
            _preProgress = progress
        } else {
            progress = _preProgress
        }
        // Progress 0 draws the image once without a shift.
        when (progress) {
            0f, 1f -> {
                super.onDraw(canvas)
                postInvalidateOnAnimation()
            }
            else -> {
                val bounds = drawable.bounds
                // The larger of the width and height ratios, matching CENTER_CROP scaling, so w is
                // the drawn image width. Example: view 1080x400 and bounds 500x200 give max(2.16,
                // 2) = 2.16.
                val scale = width.toFloat().div(bounds.width().toFloat())
                    .coerceAtLeast(height.toFloat().div(bounds.height().toFloat()))
                val w = bounds.width() * scale
                canvas.save()
                canvas.translate(-w * progress, 0f)
                super.onDraw(canvas)
                // The second copy sits one image width to the right and fills the space the
                // shifted first copy leaves.
                canvas.translate(w, 0f)
                super.onDraw(canvas)
                canvas.restore()
                postInvalidateOnAnimation()
            }
        }
    }

    fun start() {
        if (_isStarted) return
        _isStarted = true
        // Example: frozen progress 0.5 backdates the start by 6459 ms, so the next frame continues
        // at 0.5.
        _startTimeMillis = System.currentTimeMillis() - (_preProgress.times(_duration)).roundToLong()
        postInvalidateOnAnimation()
    }

    fun stop() {
        // onDraw still re-posts frames, but while stopped it reuses the stored progress, so the
        // image holds still.
        _isStarted = false
    }

    init {
        scaleType = ScaleType.CENTER_CROP
    }
}
