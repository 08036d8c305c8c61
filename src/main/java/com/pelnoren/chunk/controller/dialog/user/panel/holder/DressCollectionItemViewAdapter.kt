/*
 * Builds the inner list of dress-category tiles, one tile for each DressType constant after the
 * first. Every tile is bound from the same UserPanelDressInfo and the same listener. Calling
 * update swaps that info and then calls notify with the item count.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelDressInfo
import com.pelnoren.party.R

class DressCollectionItemViewAdapter(val clickListener: OnBaseClickListener?) : BaseRecyclerViewAdapter<DressCollectionItemViewHolder>() {
    private var userPanelDressInfo: UserPanelDressInfo = UserPanelDressInfo(0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DressCollectionItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.include_dress_collection_in_panel2, parent, false)
        return DressCollectionItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count is one less than the enum size because tile 0 shows the second constant.
        return DressType.values().size - 1
    }

    override fun onBindViewHolder(holder: DressCollectionItemViewHolder, position: Int) {
        // Adding one skips the first constant, and getOrNull gives null past the end, which the
        // holder then ignores.
        holder.onBind(DressType.values().getOrNull(position + 1), userPanelDressInfo, clickListener)
    }

    /**
     * A null argument is replaced by UserPanelDressInfo(0), so holders never receive null from
     * here.
     */
    fun update(userPanelDressInfo: UserPanelDressInfo?) {
        val itemCount = itemCount
        if (userPanelDressInfo == null) {
            this.userPanelDressInfo = UserPanelDressInfo(0)
        } else {
            this.userPanelDressInfo = userPanelDressInfo
        }
        notify(itemCount)
    }
}
