/*
 * Returns a fresh zero-filled int array of length two for each call.
 */
package com.pelnoren.chunk.app.lyric.view

internal object WHInitializer : Function0<IntArray> {
    override fun invoke(): IntArray {
        return IntArray(2) { 0 }
    }
}
