/*
 * Supplies a new four-element int array with every entry zero, one per call.
 */
package com.pelnoren.chunk.app.lyric.view

internal object LTRBInitializer : Function0<IntArray> {
    override fun invoke(): IntArray {
        return IntArray(4) { 0 }
    }
}
