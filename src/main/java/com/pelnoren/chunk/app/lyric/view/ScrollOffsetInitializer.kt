/*
 * Returns a fresh zero-filled int array of length two for each call.
 */
package com.pelnoren.chunk.app.lyric.view

internal object ScrollOffsetInitializer : Function0<IntArray> {
    override fun invoke(): IntArray {
        return IntArray(2) { 0 }
    }
}
