/*
 * Backs the AI chat list with its own copy of the entities. Every item uses one row layout, whose
 * height is set by view type to 118dp or 148dp. Binding and click handling go to
 * AiChatListAdapterHolder, together with the listener given at construction.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.list

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.party.R

class AiChatListAdapter(val click: OnBaseClickListener) : BaseRecyclerViewAdapter<AiChatListAdapterHolder>() {

    companion object {
        const val TYPE_AI_CHAT = 0
        const val TYPE_AI_SMALL_PA = 1
    }

    val data = arrayListOf<AiChatEntity>()

    private val height118 = DipPxConversion.dip2px(118f)
    private val height148 = DipPxConversion.dip2px(148f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AiChatListAdapterHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.ai_list_item_layout, parent, false).apply {
            layoutParams.height = if (viewType == TYPE_AI_CHAT) height118 else height148
        }.run { AiChatListAdapterHolder(this) }
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        val entity = data.getOrNull(position) ?: return 0
        var itemType = 0
        entity.user?.userId?.let {
            if (it == -3) {
                itemType = 1
            }
        }
        // A userId of -3 gives itemType 1, and xor 1 turns it into 0 (TYPE_AI_CHAT, 118dp). Any
        // other id, or a null user, gives 1 (148dp). A position out of range returns 0 early.
        return itemType xor 0x1
    }

    override fun onBindViewHolder(holder: AiChatListAdapterHolder, position: Int) {
        holder.onBind(data[position], click);
    }


    fun setData(data: List<AiChatEntity>?) {
        // Read before clear so notify receives the old size. Null or empty input leaves the list
        // empty.
        val oldCount = itemCount
        this.data.clear()
        if (data == null || data.size == 0) {

        } else {
            this.data.addAll(data)
        }
        notify(oldCount)
    }


}
