/*
 * Supplies a new Paint.FontMetrics, with every field starting at zero, on each invocation.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Paint

internal object UserImportLyricHintFontMetricsInitializer : Function0<Paint.FontMetrics> {
    override fun invoke(): Paint.FontMetrics {
        return Paint.FontMetrics()
    }
}
