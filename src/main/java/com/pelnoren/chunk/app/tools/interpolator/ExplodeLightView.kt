/*
 * Plays a 600 ms wipe that reveals the image after on() is called. Each frame, draw() turns
 * elapsed time into an eased percent on the current AlphaMask. super.draw() then runs onDraw(),
 * where the mask opens an offscreen layer before the image is painted; afterwards onDrawOver()
 * erases the part not yet revealed and restores that layer. New frames are requested until the
 * mask marks itself finished, after which the whole image shows while isOn() stays true until
 * off().
 */
package com.pelnoren.chunk.app.tools.interpolator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator

import androidx.appcompat.widget.AppCompatImageView

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig

class ExplodeLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :
    AppCompatImageView(context, attrs, defStyleAttr) {

    private val interpolator: Interpolator by lazy {
        FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
    }

    /**
     * Null means no wipe is active; each on() call replaces it, so a repeated call restarts the
     * wipe from zero.
     */
    private var alphaMask: AlphaMask? = null

    override fun draw(canvas: Canvas?) {
        val currentAlphaMask = alphaMask
        val currentTime = System.currentTimeMillis()
        if (currentAlphaMask != null) {
            if (currentTime < currentAlphaMask.startTime) {
                currentAlphaMask.updatePercent(0f)
            } else {
                val startTime = currentAlphaMask.startTime
                val finishTime = currentAlphaMask.finishTime
                // Past finishTime the mask is flagged finished and keeps its last percent; from
                // then on neither onDraw nor onDrawOver touches the canvas.
                if (currentTime > finishTime) {
                    currentAlphaMask.hasFinished = true
                } else if (currentTime >= startTime) {
                    currentAlphaMask.updatePercent(
                        interpolator.getInterpolation(
                            calculateFraction(currentTime, currentAlphaMask.startTime, currentAlphaMask.finishTime)
                        )
                    )
                }
            }

            super.draw(canvas)
            val drawMask = alphaMask
            // Only the mask that opened a layer earlier in this same draw pass restores it, so a
            // mask swapped in by on() or off() mid-draw never restores a layer it did not save.
            if (canvas != null && drawMask != null && drawMask == currentAlphaMask && !drawMask.hasFinished) {
                drawMask.onDrawOver(canvas, this)
                if (!drawMask.hasFinished) {
                    postInvalidateOnAnimation()
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        val drawMask = alphaMask
        if (canvas != null && drawMask != null && !drawMask.hasFinished) {
            drawMask.onDraw(canvas, this)
        }
        super.onDraw(canvas)
    }

    fun on(ltr: Boolean) {
        val currentTime = System.currentTimeMillis()
        alphaMask = AlphaMask(ltr, currentTime, currentTime + 600)
        postInvalidateOnAnimation()
    }

    fun off() {
        alphaMask = null
        postInvalidateOnAnimation()
    }

    fun isOn(): Boolean {
        return alphaMask != null
    }

    /**
     * Linear progress between start and end, e.g. start 1000, end 1600, progress 1300 gives 0.5;
     * an empty or reversed span gives 0 instead of dividing by zero.
     */
    private fun calculateFraction(progress: Long, start: Long, end: Long): Float {
        return if (end > start) {
            (progress - start).toFloat() / (end - start)
        } else {
            0f
        }
    }

    internal class AlphaMask(
        private val ltr: Boolean,
        val startTime: Long,
        val finishTime: Long,
    ) {
        private var savedLayerId = 0
        private var percent: Float = 0f
        private val paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
        }

        private val xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_OUT) }

        var hasFinished: Boolean = false

        fun updatePercent(percent: Float) {
            this.percent = percent
        }

        fun onDrawOver(canvas: Canvas, parent: View) {
            paint.xfermode = xfermode
            if (ltr) {
                // SRC_OUT with a transparent paint clears the rectangle inside the layer: with
                // percent 0.25 and width 400, this branch clears x 100 to 400 and leaves the left
                // 100 px, the other clears x 0 to 300 and leaves the right 100 px.
                canvas.drawRect(
                    percent * parent.width, 0f, parent.width.toFloat(), parent.height.toFloat(), paint
                )
            } else {
                canvas.drawRect(
                    0f, 0f, (1 - percent) * parent.width, parent.height.toFloat(), paint
                )
            }
            canvas.restoreToCount(savedLayerId)
        }

        fun onDraw(canvas: Canvas, parent: View) {
            paint.xfermode = null
            // Null bounds make the layer span the whole canvas; the id lets onDrawOver restore to
            // exactly this save.
            savedLayerId = canvas.saveLayer(null, null)
        }

    }

}
