/*
 * Creates a Scroller on the view's context whose linear interpolator keeps each scroll moving at
 * constant speed.
 */
package com.pelnoren.chunk.app.lyric.view

import android.view.animation.LinearInterpolator
import android.widget.Scroller

internal class SmoothScrollerInitializer(private val lyricView3: LyricView3) : Function0<Scroller> {
    override fun invoke(): Scroller {
        return Scroller(lyricView3.context, LinearInterpolator())
    }
}
