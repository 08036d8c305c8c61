/*
 * Adapts a Kotlin lambda to an androidx Observer whose equality and hash follow the wrapped
 * function. Two wrappers around the same lambda therefore count as one observer when compared or
 * removed.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(v: Any?) {
        function.invoke(v)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) this.functionDelegate == other.functionDelegate else false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

}
