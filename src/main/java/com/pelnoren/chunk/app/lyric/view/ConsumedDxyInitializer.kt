/*
 * Supplies a new two-element int array with both entries zero, one per call.
 */
package com.pelnoren.chunk.app.lyric.view

internal object ConsumedDxyInitializer : Function0<IntArray> {
    override fun invoke(): IntArray {
        return IntArray(2){ 0 }
    }
}
