/*
 * Holder without animation that builds its root view on first use, moves it into a weakly held
 * container and takes it out on detach, with onAttached and onDetached called around each change.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders

import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import java.lang.ref.WeakReference

/**
 * 不带动画的Holder
 *
 */
abstract class FlashDuetNoneAnimationHolder {
    private val _containerRef: WeakReference<ViewGroup>
    private var _isAttached: Boolean = false
    private var _rootView: View? = null

    //region Operation
    open fun onAttached() {

    }

    open fun onDetached() {

    }

    fun attach() {
        val container = _containerRef.get() ?: return

        val rootView = _rootView ?: onProvideRootView().also { _rootView = it }

        var parent = rootView.parent as? ViewGroup

        // When the view already sits in this container only the flag is set, so onAttached is not
        // repeated.
        if(parent != container) {
            parent?.removeView(rootView)
            container.addView(rootView)
            onAttached()
        }
        _isAttached = true
    }

    fun detach() {
        val rootView = _rootView ?: return
        // With no view built yet or no parent, nothing happens and onDetached is not called.
        val parent = rootView.parent as? ViewGroup ?:return
        _isAttached = false
        parent.removeView(rootView)
        onDetached()
    }
    //endregion

    //region Common
    @MainThread
    abstract fun onProvideRootView(): View
    //endregion

    @MainThread
    constructor(container: ViewGroup) {
        _containerRef = WeakReference(container)
    }
}
