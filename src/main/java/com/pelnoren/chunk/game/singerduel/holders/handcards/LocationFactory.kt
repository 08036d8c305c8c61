/*
 * Each invocation returns a new two-element IntArray filled with zeros.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

internal object LocationFactory : () -> IntArray {

    override operator fun invoke(): IntArray {
        return IntArray(2)
    }

}
