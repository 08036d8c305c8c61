/*
 * Creates a new SentenceReverseOrderTraversalRangeChecker as an inner instance of the given
 * LyricView3, so each invocation yields a separate checker.
 */
package com.pelnoren.chunk.app.lyric.view

internal class ReversedOrderTraversalCheckerInitializer(private val lyricView3: LyricView3) :
    Function0<LyricView3.SentenceReverseOrderTraversalRangeChecker> {
    override fun invoke(): LyricView3.SentenceReverseOrderTraversalRangeChecker {
        return lyricView3.SentenceReverseOrderTraversalRangeChecker()
    }
}
