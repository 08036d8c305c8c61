/*
 * Holds the medal list for one page of the wall and binds each entry to a MedalWallAdapterHolder,
 * passing along the shared click listener and fragment callback. setData replaces the list, while
 * onPageSelected and updateSelect call setIsNew on entries and redraw only the rows they change.
 */
package com.pelnoren.chunk.controller.activity.users.medal.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.fr.MedalWallFragmentCallback
import com.pelnoren.party.R

class MedalWallAdapter(private val clicked: OnBaseClickListener, val callback: MedalWallFragmentCallback?) :
    BaseRecyclerViewAdapter<MedalWallAdapterHolder>() {

    private val entity = ArrayList<MedalWallsEntity>();

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalWallAdapterHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.medal_wall_adapter_item_layout, parent, false)
        return MedalWallAdapterHolder(inflate, clicked, callback);
    }

    override fun getItemCount(): Int {
        return entity.size;
    }

    override fun onBindViewHolder(holder: MedalWallAdapterHolder, position: Int) {
        holder.onBind(entity[position])
    }

    fun setData(info: ArrayList<MedalWallsEntity>?) {
        // The count taken before clearing is what notify receives; null or empty input leaves the
        // list empty.
        val itemCount = getItemCount();
        entity.clear()
        if (info != null && !info.isEmpty()) {
            entity.addAll(info)
        }
        notify(itemCount)
    }

    fun onPageSelected() {
        // Only entries with isNew set get setIsNew and a row redraw.
        entity.forEachIndexed { i, e ->
            if (e.isNew) {
                e.setIsNew();
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Calls setIsNew on each entry with the same levelId and redraws it, then returns true if any
     * entry, checked after that call, still has isNew set.
     */
    fun updateSelect(entity: MedalWallsEntity): Boolean {
        var isLastNotInWear = false;
        this.entity.forEachIndexed { i, medal ->
            if (entity.levelId.equals(medal.levelId)) {
                medal.setIsNew()
                notifyItemChanged(i);
            }
            if (medal.isNew) {
                isLastNotInWear = true;
            }
        }
        return isLastNotInWear
    }
}
