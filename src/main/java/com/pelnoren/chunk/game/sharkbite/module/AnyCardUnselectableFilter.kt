/*
 * Function object that returns a new, empty string array each time it is invoked.
 */
package com.pelnoren.chunk.game.sharkbite.module

internal object AnyCardUnselectableFilter : () -> Array<String> {

    override fun invoke(): Array<String> {
        return arrayOf()
    }
}
