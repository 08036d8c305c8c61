/*
 * Supplies a new anti-aliased TextPaint aligned center, so the x passed to drawText marks the
 * middle of each drawn line.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Paint
import android.text.TextPaint

internal object TextPaintInitializer : Function0<TextPaint> {
    override fun invoke(): TextPaint {
        val sentencePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        sentencePaint.textAlign = Paint.Align.CENTER
        return sentencePaint
    }
}
