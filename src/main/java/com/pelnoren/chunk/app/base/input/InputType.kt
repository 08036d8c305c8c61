/*
 * Int-constant annotation for keyboard input states: 0 means closed, and 1 to 4 are the open
 * kinds.
 */
package com.pelnoren.chunk.app.base.input

import androidx.annotation.IntDef

@IntDef(
    value =
    [
        InputType.INPUT_TYPE_CLOSED,
        InputType.INPUT_TYPE_TEXT,
        InputType.INPUT_TYPE_EMOJI,
        InputType.INPUT_TYPE_EXT,
        InputType.INPUT_TYPE_QUICK
    ],
)
@Retention(AnnotationRetention.RUNTIME)
annotation class InputType {
    companion object {

        /**
         * This is a range check only: 2 (emoji) passes, while 0 (closed) or an out-of-range 5
         * fails.
         */
        fun isAvailableInputType(@InputType type: Int): Boolean {
            return type in INPUT_TYPE_TEXT..INPUT_TYPE_QUICK
        }

        const val INPUT_TYPE_CLOSED = 0
        const val INPUT_TYPE_TEXT = 1
        const val INPUT_TYPE_EMOJI = 2
        const val INPUT_TYPE_EXT = 3
        const val INPUT_TYPE_QUICK = 4
    }
}
