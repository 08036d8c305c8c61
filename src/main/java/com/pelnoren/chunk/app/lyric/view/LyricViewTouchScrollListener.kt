/*
 * Callbacks for the start, scrolled Y and end of a touch-driven scroll.
 */
package com.pelnoren.chunk.app.lyric.view

interface LyricViewTouchScrollListener {
    fun onTouchScrollStarted()
    fun onTouchScrolling(scrolledY: Int)
    fun onTouchScrollEnded()
}
