/*
 * Turns a style-selection response into a flat list of rows and shows them in one RecyclerView.
 * onBind appends rows in order: the optional quick-match style, then for each group a row built
 * from the group's name followed by that group's styles. Because getItemViewType returns the
 * position, onCreateViewHolder looks up the entity at that position. It inflates a title holder
 * when the entity's type is 2, and otherwise a clickable item holder that shares the listener c.
 * getSpanSize gives layout widths from the same type field.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyStyleSelectEntity
import com.pelnoren.party.R

class GoldenMelodyStyleSelectAdapter(val c: OnBaseClickListener) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order. onBind only appends and nothing here removes, so repeated calls add
     * to the list.
     */
    private val entity = ArrayList<GoldenMelodyHomeStyleEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the item position, see getItemViewType
        if (entity[viewType].type == 2) {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.golden_melody_style_select_title_adapter, parent, false)
            return GoldenMelodyStyleSelectAdapterTitleHolder(inflate)
        }
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.golden_melody_style_select_adapter, parent, false)
        return GoldenMelodyStyleSelectAdapterHolder(inflate, c)
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * Style rows (type 3) take one span and every other row takes three, so quick-match and title
     * rows get the wider cell.
     */
    fun getSpanSize(position: Int): Int {
        val o = entity[position]
        return if (o.type == 3) 1 else 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GoldenMelodyStyleSelectAdapterTitleHolder) {
            holder.onBind(entity[position])
        } else if (holder is GoldenMelodyStyleSelectAdapterHolder) {
            holder.onBind(entity[position])
        }
    }

    /**
     * notifyStart holds the count from before the append, so notify is told where the new rows
     * begin. Null groups and null styles are skipped.
     */
    fun onBind(response: GoldenMelodyStyleSelectEntity) {
        val notifyStart = itemCount
        val matchQuickStyle = response.matchQuickStyle
        if (matchQuickStyle != null) {
            // Overwritten to 1 so the item holder shows this row with 18sp text and no badge.
            matchQuickStyle.type = 1
            entity.add(matchQuickStyle)
        }

        val grabStyles = response.grabStyles
        grabStyles?.forEach { it ->
            if (it != null) {
                val name = it.name
                entity.add(GoldenMelodyHomeStyleEntity(name))
                val styles = it.styles
                styles?.forEach {
                    if (it != null) {
                        // Set to 3 so getSpanSize gives these rows a single span.
                        it.type = 3
                        entity.add(it)
                    }
                }
            }
        }
        notify(notifyStart)
    }
}
