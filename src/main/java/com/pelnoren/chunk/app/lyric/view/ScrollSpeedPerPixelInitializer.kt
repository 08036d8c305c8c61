/*
 * Divides 1500 by the screen's densityDpi, so a 480-dpi screen gives 3.125f.
 */
package com.pelnoren.chunk.app.lyric.view

internal class ScrollSpeedPerPixelInitializer(private val lyricView3: LyricView3) : Function0<Float> {
    override fun invoke(): Float {
        return (1_500F) / lyricView3.mDisplayMetrics.densityDpi
    }
}
