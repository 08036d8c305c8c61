/*
 * Converts five density-independent pixels to pixels, so density 3 gives 15f.
 */
package com.pelnoren.chunk.app.lyric.view

internal class AvailableClickRangeInitializer(private val lyricView3: LyricView3) : Function0<Float> {
    override fun invoke(): Float {
        return 5f * lyricView3.mDisplayMetrics.density
    }
}
