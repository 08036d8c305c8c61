/*
 * Shows a grouped medal grid. onBind flattens categories into one list in which each category
 * becomes a title row followed by its medals. A row whose type is 2 gets the title view type (-1)
 * and a full-width span. Every other row uses its own position as its view type and takes one
 * span.
 */
package com.pelnoren.chunk.controller.activity.users.medal.ohter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.ohter.entity.MedalWallOtherItemEntity
import com.pelnoren.party.R

class MedalWallOtherAdapter(val mClickListener: OnBaseClickListener) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Flattened rows, rebuilt in full on every onBind call.
     */
    private val entity = ArrayList<MedalWallsEntity>()

    private val ITEM_TITLE = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TITLE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.medal_wall_other_adapter_item_layout, parent, false)
            MedalWallOtherAdapterTitleHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.medal_wall_adapter_other_item_layout, parent, false)
            MedalWallOtherAdapterHolder(view, mClickListener)
        }
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    /**
     * A non-title row returns its position, so every non-title type reaches the medal holder. For
     * example, rows [title, medal, medal] give the types -1, 1, 2.
     */
    override fun getItemViewType(position: Int): Int {
        val item = entity[position]
        return if (item.type == 2) ITEM_TITLE
        else position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MedalWallOtherAdapterTitleHolder -> {
                holder.onBind(entity[position])
            }
            is MedalWallOtherAdapterHolder -> {
                holder.onBind(entity[position])
            }
        }
    }

    fun getSpanSize(position: Int): Int {
        // A position of -1 is also treated as a title span. Titles span 3 and medals 1, so in a
        // 3-column grid a line holds either one title or three medals.
        return if (position == -1) 3
        else if (entity[position].type == 2) 3 else 1
    }

    fun onBind(medals: ArrayList<MedalWallOtherItemEntity>) {
        // The old count is read before clearing and then passed to notify along with the new
        // contents.
        val itemCount = itemCount
        entity.clear()
        // An empty input leaves the adapter with no rows at all.
        if (medals.size != 0) {
            val list = ArrayList<MedalWallsEntity>()
            for (entity in medals) {
                val category = entity.category
                // Every category adds a header row built from its category, even when its medal
                // list is null or empty.
                list.add(MedalWallsEntity(category))
                val categoryMedals = entity.list
                if (categoryMedals != null) {
                    for (medal in categoryMedals) {
                        if (medal != null) {
                            // This changes the caller's medal objects in place, forcing type 1 so
                            // no medal is ever shown as a title.
                            medal.type = 1
                            list.add(medal)
                        }
                    }
                }
            }
            entity.addAll(list)
        }
        notify(itemCount)
    }

}
