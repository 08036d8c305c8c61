/*
 * Holds the dress-category row inside an outer list. It sets up a horizontal list backed by its
 * own DressCollectionItemViewAdapter, and onBind passes each new UserPanelDressInfo to that
 * adapter's update. An item decoration spaces the tiles using the two margins below.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.TouchEnableRecyclerView
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelDressInfo
import com.pelnoren.party.R

class DressCollectionViewHolder(itemView: View, dressEntity: UserPanelDressInfo?, clickListener: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {
    /**
     * Left gap in px before every tile except the first.
     */
    val startMargin = DipPxConversion.dip2px(5f)

    /**
     * Smaller left gap, used only for the tile at position 0.
     */
    val startMargin1 = DipPxConversion.dip2px(4f)

    /**
     * This must be declared before recyclerView, because properties initialize in order and the
     * apply block below assigns it as the adapter.
     */
    private val dressCollectionItemViewAdapter = DressCollectionItemViewAdapter(clickListener)

    val recyclerView = itemView.findViewById<TouchEnableRecyclerView>(R.id.recyclerView).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = dressCollectionItemViewAdapter
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // A position other than 0 gets the 5dp gap; only the first tile gets 4dp.
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.left = this@DressCollectionViewHolder.startMargin
                } else {
                    outRect.left = startMargin1
                }
            }
        })
    }

    fun onBind(dressEntity: UserPanelDressInfo?) {
        // A null value is accepted here; the adapter turns it into an empty UserPanelDressInfo(0).
        dressCollectionItemViewAdapter.update(dressEntity)
    }
}
