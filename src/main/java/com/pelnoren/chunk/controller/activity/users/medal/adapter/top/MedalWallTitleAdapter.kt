/*
 * Holds the category list for the medal wall title strip and picks one of two row holders for each
 * entry: entries with hasActivity() get MedalWallTitleActAdapterHolder, the rest get
 * MedalWallTitleAdapterHolder. setData replaces the whole list. update moves the selection and
 * new-content flags between pages and refreshes the changed rows, so each holder rebinds from the
 * entity flags.
 */
package com.pelnoren.chunk.controller.activity.users.medal.adapter.top

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.medal.entity.WallCategoriesEntity
import com.pelnoren.party.R

class MedalWallTitleAdapter(val mClickListener: OnBaseClickListener) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>(){
    private val entity:ArrayList<WallCategoriesEntity> = ArrayList()
    /**
     * Negative so it cannot clash with the plain-row view types, which are row positions from 0
     * upward.
     */
    private val VIEW_TYPE_ACT = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater:LayoutInflater = LayoutInflater.from(parent.context)
        val holder:RecyclerView.ViewHolder = if(viewType == VIEW_TYPE_ACT){
            MedalWallTitleActAdapterHolder(inflater.inflate(R.layout.medal_wall_title_act_item_layout,parent,false),mClickListener)
        }else{
            MedalWallTitleAdapterHolder(inflater.inflate(R.layout.medal_wall_title_item_layout,parent,false),mClickListener)
        }
        return holder
    }

    override fun getItemCount(): Int = entity.size

    override fun getItemViewType(position: Int): Int {
        return if(entity[position].hasActivity()){
            VIEW_TYPE_ACT
        }else{
            // Each plain row gets a view type equal to its position, and onCreateViewHolder treats
            // every value other than -1 as a text row.
            position
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MedalWallTitleActAdapterHolder){
            holder.onBind(entity[position])
        }else if(holder is MedalWallTitleAdapterHolder){
            holder.onBind(entity[position])
        }
    }

    fun setData(categories: ArrayList<WallCategoriesEntity>?) {
        // Read before clearing so notify receives the previous size; a null list leaves the
        // adapter empty.
        val oldCount = itemCount
        entity.clear()
        categories?.let { entity.addAll(it) }
        notify(oldCount)
    }

    fun update(lastPos: Int, page: Int) {
        // With lastPos -1, only the row at page gets setHasNew. Otherwise the row at page is
        // selected, every other row is deselected and refreshed, and the row at lastPos also gets
        // setHasNew. For example, lastPos 2 and page 0 over three rows selects row 0, deselects
        // rows 1 and 2, and calls setHasNew on row 2.
        entity.forEachIndexed { i, e ->
            when (lastPos) {
                -1 -> {
                    if (page == i) {
                        e.setHasNew()
                        notifyItemChanged(i)
                    }
                }
                else -> {
                    when (page) {
                        i -> {
                            if (!e.select()) {
                                e.setSelect(true)
                                notifyItemChanged(i)
                            }
                        }
                        else -> {
                            if (i == lastPos) {
                                e.setHasNew()
                            }
                            e.setSelect(false)
                            notifyItemChanged(i)
                        }
                    }
                }
            }
        }
    }

    fun getItemEntity(position: Int):Boolean{
        // Position 0 and positions past the end return false.
        return if(entity.size > position && position != 0){
            entity[position].hasActivity()
        }else{
            false
        }
    }
}
