/*
 * Wraps a Kotlin function as a LiveData Observer, taking equality and hash code from the function,
 * so two adapters of one function count as the same observer.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import androidx.lifecycle.Observer

internal class ObserverAdapter(private val function: (Any?) -> Unit)  : Observer<Any?>{
    override fun onChanged(sth: Any?) {
        function.invoke(sth)
    }

    // Adapters wrapping the same function are equal
    override fun equals(other: Any?): Boolean {
        return other is ObserverAdapter && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
