/*
 * Each invocation returns a new, empty HashMap keyed by String whose values are SparseBooleanArray
 * flags.
 */
package com.pelnoren.chunk.game.sharkbite.module

import android.util.SparseBooleanArray

private object ProcessedMessagesInitializer : () -> HashMap<String, SparseBooleanArray>{
    override fun invoke(): HashMap<String, SparseBooleanArray> {
        return HashMap<String, SparseBooleanArray>()
    }

}
