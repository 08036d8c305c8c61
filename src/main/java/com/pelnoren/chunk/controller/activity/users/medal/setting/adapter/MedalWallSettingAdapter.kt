/*
 * Shows medal wall entries as RecyclerView rows, each bound by MedalWallSettingAdapterHolder with
 * the shared click listener. setData replaces the whole list. The two onReceived methods change
 * the select flag on entries matched by levelId and refresh only the rows whose flag they changed.
 * The holder reads that flag when it binds a row.
 */
package com.pelnoren.chunk.controller.activity.users.medal.setting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.party.R

class MedalWallSettingAdapter(val click : OnBaseClickListener) : BaseRecyclerViewAdapter<MedalWallSettingAdapterHolder>() {

    /**
     * List behind the rows, owned by this adapter; each entry keeps its own selection flag.
     */
    private val entity = arrayListOf<MedalWallsEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedalWallSettingAdapterHolder {
        return MedalWallSettingAdapterHolder(
                LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.medal_wall_adapter_setting_item_layout
                                , parent
                                , false),click)
    }

    override fun getItemCount(): Int {
        return entity.size
    }

    override fun onBindViewHolder(holder: MedalWallSettingAdapterHolder, position: Int) {
        holder.onBind(entity[position],position)
    }

    fun setData(info: ArrayList<MedalWallsEntity>?) {
        // Size from before the replacement, passed to notify once the list is rebuilt.
        val count = itemCount
        entity.clear()
        // A null argument leaves the list empty.
        info?.apply {
            entity.addAll(this)
        }
        notify(count)
    }

    fun onReceivedWallDelete(tag: SimpleMedalWallEntity) {
        // Only the first entry with the matching levelId is deselected and refreshed, because the
        // loop returns right after.
        for ((index, item) in entity.withIndex()) {
            if(item.levelId == tag.levelId) {
                item.setSelect(false)
                notifyItemChanged(index)
                return
            }
        }
    }

    fun onReceivedSelectedMedalWallChange(array: java.util.ArrayList<SimpleMedalWallEntity>?) {
        val changeList = arrayListOf<Int>()
        // With no selection given, every entry is deselected, and only the entries that had been
        // selected are queued for a refresh.
        if(array == null) {
            entity.forEachIndexed { index, item ->
                if(item.select()) {
                    changeList.add(index)
                }
                item.setSelect(false)
            }
        } else {
            // An entry counts as selected when any given item shares its levelId. For example,
            // given levelIds 3 and 7, entries 3 and 7 become selected and all others unselected,
            // and only rows whose flag actually changed are refreshed.
            entity.forEachIndexed { index, medal ->
                val isSelected = array.any { select ->
                    select.levelId == medal.levelId
                }
                if(medal.select() != isSelected) {
                    medal.setSelect(isSelected)
                    changeList.add(index)
                }

            }
        }
        changeList.forEachIndexed { index, i ->
            notifyItemChanged(i)
        }
    }
}
