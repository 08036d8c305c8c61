/*
 * Creates a new SentenceOrderTraversalRangeChecker as an inner instance bound to the given
 * LyricView3, one per call.
 */
package com.pelnoren.chunk.app.lyric.view

internal class OrderTraversalCheckerInitializer(private val lyricView3: LyricView3) :
    Function0<LyricView3.SentenceOrderTraversalRangeChecker> {

    override fun invoke(): LyricView3.SentenceOrderTraversalRangeChecker {
        return lyricView3.SentenceOrderTraversalRangeChecker()
    }
}
