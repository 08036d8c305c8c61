/*
 * Feeds a list of grab-room entities to a RecyclerView and adds one footer row after the rooms
 * whenever the list is non-empty. Room rows use the room holder with a shared click listener. The
 * footer uses an empty holder and gets a span size of 2 from getSpanSize.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.room.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.groom.home.fr.room.entity.GoldenMelodyGrabRoomEntity
import com.pelnoren.party.R

class GoldenMelodyRoomAdapter(var click: OnBaseClickListener) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    /**
     * Footer type; -1 never equals a position, and ordinary rows use their position as their type.
     */
    private val VIEW_TYPE = -1
    val entity: ArrayList<GoldenMelodyGrabRoomEntity>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == VIEW_TYPE) {
            holder = GoldenMelodyRoomAdapterNonHolder(LayoutInflater.from(parent.context).inflate(R.layout.golden_melody_room_adapter_non_item_layout, parent, false))
        } else {
            holder = GoldenMelodyRoomAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.golden_melody_room_adapter_item_layout, parent, false),click)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // Three rooms give four items, with position 3 as the footer; an empty list shows no
        // footer at all.
        return if (entity.size != 0) entity.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == entity.size) VIEW_TYPE else position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GoldenMelodyRoomAdapterNonHolder) {

        } else if (holder is GoldenMelodyRoomAdapterHolder) {
            holder.onBind(entity.get(position))
        }
    }

    fun setData(entity: ArrayList<GoldenMelodyGrabRoomEntity>?) {
        // The count is read before clearing so notify receives the old size; null or empty input
        // leaves zero items.
        val itemCount = itemCount
        this.entity.clear()
        if (entity != null && entity.size != 0) {
            this.entity.addAll(entity)
        }
        notify(itemCount)
    }

    fun getSpanSize(position: Int): Int {
        // Only the footer takes 2 spans.
        return if (entity.size == position) 2 else 1
    }

    init {
        this.entity = ArrayList<GoldenMelodyGrabRoomEntity>()
    }
}
