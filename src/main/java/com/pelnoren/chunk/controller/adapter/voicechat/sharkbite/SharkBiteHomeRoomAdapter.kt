/*
 * Feeds a RecyclerView of room cards from a list that can be replaced. A click on any card is
 * routed back through the holder stored in the view's tag to the public listener. refresh swaps in
 * the whole new list and then sends range notifications worked out from the old and new counts.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

/**
 *
 *  鲨鱼咬人主页--房间卡片列表 的适配器
 *
 */
class SharkBiteHomeRoomAdapter : RecyclerView.Adapter<SharkBiteHomeRoomHolder>() {

    private var _cards: List<VoiceChatCardEntity>? = null

    /**
     * One lazily built instance is shared by every holder. It finds the clicked card through the
     * view tag, so a click on a holder whose bound card is null reaches no listener.
     */
    private val _itemClickedListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                val holder = v?.tag as? SharkBiteHomeRoomHolder
                holder?.bindingCard?.let { card ->
                    listener?.onCardClicked(card)
                }
            }
        }
    }

    var listener: SharkBiteHomeRoomAdapterListener? = null

    /**
     * 刷新房间卡片列表
     */
    fun refresh(cards: List<VoiceChatCardEntity>?) {
        // The old count must be read before the list is swapped, since itemCount reads the list.
        // Example: going from 3 cards to 5 marks positions 0 to 2 changed and inserts 2 at
        // position 3. Going from 5 to 2 marks 0 to 1 changed and removes 3 starting at position 2.
        val oldCount = itemCount
        _cards = cards
        val newCount = itemCount
        if (oldCount == 0) {
            if (newCount != 0) {
                notifyItemRangeInserted(0, newCount)
            }
        } else if (newCount == 0) {
            notifyItemRangeRemoved(0, oldCount)
        } else if (newCount > oldCount) {
            notifyItemRangeChanged(0, oldCount)
            notifyItemRangeInserted(oldCount, newCount - oldCount)
        } else {
            notifyItemRangeChanged(0, newCount)
            if (oldCount - newCount > 0) {
                notifyItemRangeRemoved(newCount, oldCount - newCount)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharkBiteHomeRoomHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shark_bite_home_room_card, parent, false)
        return SharkBiteHomeRoomHolder(view, _itemClickedListener)
    }

    override fun getItemCount(): Int {
        return _cards?.size ?: 0
    }

    override fun onBindViewHolder(holder: SharkBiteHomeRoomHolder, position: Int) {
        // getOrNull gives null for a position past the list, and bind then blanks the card.
        holder.bind(position, _cards?.getOrNull(position))
    }
}
