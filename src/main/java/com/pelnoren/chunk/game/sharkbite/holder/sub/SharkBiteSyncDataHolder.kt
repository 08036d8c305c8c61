/*
 * Shows a loading overlay while game data syncs. The constructor inflates the layout without
 * attaching it, moves the back button below the status bar, wires it to the listener and loads the
 * loading image. attach() and detach() then add or remove that single inflated view, and both can
 * be called repeatedly in any order.
 */
package com.pelnoren.chunk.game.sharkbite.holder.sub

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R

import java.lang.ref.WeakReference

import com.pelnoren.chunk.app.base.OnBaseClickListener

class SharkBiteSyncDataHolder(container: ViewGroup, listener: SharkBiteSyncDataHolderListener?) {

    interface SharkBiteSyncDataHolderListener {
        fun onBack()
    }

    /**
     * Held weakly so this holder does not keep the container alive; once the container is
     * collected, attach() adds the view nowhere.
     */
    private val _containerRef = WeakReference<ViewGroup>(container)
    private val parentView: View =
        LayoutInflater.from(container.context).inflate(R.layout.shark_bite_sync_data_dialog, container, false)
    private val sharkBiteSyncData_iv_loading: InfiniteRotateImageView? =
        parentView.findViewById(R.id.sharkBiteSyncData_iv_loading)

    private val sharkBiteSyncData_v_back: View? = parentView.findViewById(R.id.sharkBiteSyncData_v_back)

    init {
        // Push the back button below the status bar when the layout draws behind it
        if (sharkBiteSyncData_v_back != null && StatusBarUtil.isAbleToSetStatusBar()) {
            // The cast requires the back view's parent to be a ConstraintLayout. The status bar
            // height is added to the margin already set in the layout, not substituted for it.
            val layoutParams = sharkBiteSyncData_v_back.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin += StatusBarUtil.getStatusBarHeight(sharkBiteSyncData_v_back.context)
            // Assigning layoutParams again makes the view request a new layout with the changed
            // margin.
            sharkBiteSyncData_v_back.layoutParams = layoutParams
        }
        sharkBiteSyncData_v_back?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                listener?.onBack()
            }
        })
        // The loading view may be null if the layout lacks that id.
        SharkBiteConfig.Resources.displayImageResource(
            "shark_bite_reconnect_and_load.webp",
            sharkBiteSyncData_iv_loading,
            false
        )
    }

    fun attach() {
        val parentView = this.parentView
        val container = _containerRef.get()
        val parent = parentView.parent
        // Does nothing when the view is already in the container. Otherwise the view first leaves
        // any old parent, because adding a view that still has a parent throws.
        if (parent != container) {
            (parent as? ViewGroup?)?.removeView(parentView)
            container?.addView(parentView)
        }
    }

    /**
     * Removes the view from whatever parent holds it, which need not be the stored container; does
     * nothing when there is no parent.
     */
    fun detach() {
        val parentView = this.parentView
        val parent = parentView.parent
        (parent as? ViewGroup?)?.removeView(parentView)
    }

}
