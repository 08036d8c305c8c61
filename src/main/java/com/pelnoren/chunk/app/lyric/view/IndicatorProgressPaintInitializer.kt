/*
 * Supplies a new anti-aliased TextPaint aligned right, so the x passed to drawText marks the right
 * edge of the drawn text.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Paint
import android.text.TextPaint

internal object IndicatorProgressPaintInitializer : Function0<TextPaint> {
    override fun invoke(): TextPaint {
        val indicatorProgressPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        indicatorProgressPaint.textAlign = Paint.Align.RIGHT
        return indicatorProgressPaint
    }
}
