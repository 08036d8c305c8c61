/*
 * Base for a holder that builds its root view once and moves it into or out of a weakly held
 * container, tracking an attached flag and leaving the actual view change to overridable hooks.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders

import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import java.lang.ref.WeakReference

abstract class AbsFlashDuetRoomHolder {
    private val _containerRef: WeakReference<ViewGroup>
    private var _isAttached: Boolean = false
    private var _rootView: View? = null

    //region Operation
    fun attach() {
        // Does nothing once the container has been garbage collected.
        val container = _containerRef.get() ?: return

        val rootView = _rootView ?: onProvideRootView().also { _rootView = it }
        (rootView.parent as? ViewGroup)?.removeView(rootView)
        onProcessAttach(container, rootView)
        _isAttached = true
    }

    fun detach() {
        val rootView = _rootView ?: return
        val parent = rootView.parent as? ViewGroup ?: return
        // Cleared before the hook runs so end-of-animation callbacks in subclasses see the holder
        // as detached.
        _isAttached = false
        onProcessDetach(parent, rootView)
    }
    //endregion

    //region Common
    @MainThread
    protected abstract fun onProvideRootView(): View

    open protected fun onProcessAttach(container: ViewGroup, view: View) {
        container.addView(view)
    }

    open protected fun onProcessDetach(container: ViewGroup, view: View) {
        container.removeView(view)
    }

    protected fun isAttached() = _isAttached
    //endregion

    @MainThread
    constructor(container: ViewGroup) {
        _containerRef = WeakReference(container)
    }
}
