/*
 * Supplies a fresh Paint.FontMetrics instance, with every field starting at zero, on each
 * invocation.
 */
package com.pelnoren.chunk.app.lyric.view

import android.graphics.Paint

internal object FontMetricsInitializer : Function0<Paint.FontMetrics> {
    override fun invoke(): Paint.FontMetrics {
        return Paint.FontMetrics()
    }
}
