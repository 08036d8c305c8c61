/*
 * Supplies the view's resource display metrics, read again from resources each time it is invoked.
 */
package com.pelnoren.chunk.app.lyric.view

import android.util.DisplayMetrics

internal class DisplayMetricsInitializer(private val lyricView3: LyricView3) : Function0<DisplayMetrics> {
    override fun invoke(): DisplayMetrics = lyricView3.resources.displayMetrics
}
