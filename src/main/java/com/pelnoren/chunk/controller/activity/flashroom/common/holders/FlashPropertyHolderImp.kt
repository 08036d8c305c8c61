/*
 * Base class that inflates its layout once, without attaching it, and moves that single view
 * between containers. Subclasses bind the inflated view in initView.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

abstract class FlashPropertyHolderImp(inflater: LayoutInflater, parent: ViewGroup?, @LayoutRes layoutRes: Int) :
        FlashPropertyHolder {

    protected val mLayout: View = inflater.inflate(layoutRes, parent, false)

    abstract fun initView(view: View)

    override fun addToContainer(container: ViewGroup?) {
        val parent = mLayout.parent
        // If the view is already in this container, nothing happens. Otherwise it is first removed
        // from its old parent, because a view cannot be added while it still has a parent.
        if (parent !== container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            // Index 0 places the view beneath the container's existing children. A null container
            // leaves the view detached.
            container?.addView(mLayout, 0)
        }
    }

    override fun removeFromContainer() {
        val parent = mLayout.parent
        if (parent is ViewGroup) {
            parent.removeView(mLayout)
        }
    }
}
