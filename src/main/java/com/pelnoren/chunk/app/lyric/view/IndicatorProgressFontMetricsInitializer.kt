/*
 * Supplies a fresh Paint.FontMetrics instance, with every field starting at zero, each time it is
 * invoked.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Paint

internal object IndicatorProgressFontMetricsInitializer : Function0<Paint.FontMetrics> {
    override fun invoke(): Paint.FontMetrics {
        return Paint.FontMetrics()
    }
}
