/*
 * Base listener for memento loads; only onLoadComplete must be overridden, and interception is off
 * by default.
 */
package com.pelnoren.chunk.model.cp

abstract class IMementoLoadListener {
    abstract fun onLoadComplete(mementoLoadInfo: MementoLoadInfo)

    open fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {

    }

    open fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
        return false
    }
}
