/*
 * Feeds a list of SimpleMedalWallEntity items to medal-wall cells: setData replaces the backing
 * list, the framework asks getItemCount and onBindViewHolder for each row, and each holder
 * receives the adapter's one click listener.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

class V2MedalWallInformationAdapter(val clickListener: OnBaseClickListener) : BaseRecyclerViewAdapter<V2MedalWallInformationAdapterHolder>() {
    /**
     * Owned copy of the rows; setData clears and refills it rather than keeping the caller's list.
     */
    private val entity = ArrayList<SimpleMedalWallEntity>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): V2MedalWallInformationAdapterHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.v2_medal_wall_information_adapter_item_layout, parent, false)
        return V2MedalWallInformationAdapterHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    override fun onBindViewHolder(holder: V2MedalWallInformationAdapterHolder, position: Int) {
        val o = entity[position]
        holder.onBind(o)
    }

    fun setData(profilePage: ArrayList<SimpleMedalWallEntity>?) {
        // Read the count before clearing so notify gets the old size; null or empty input leaves
        // zero rows.
        val itemCount = itemCount
        entity.clear()
        if (null != profilePage && 0 != profilePage.size) {
            entity.addAll(profilePage)
        }
        notify(itemCount)
    }
}
