/*
 * Base row holder; adapters call its no-op onBindUI with a position and an untyped item.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class ConsumeRecordBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    internal open fun onBindUI(position: Int, info: Any?) {}
}
