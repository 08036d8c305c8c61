/*
 * Feeds the category list on the store's left side. setData copies the given categories into
 * categoriesList. Each row is built by StoreCategoriesViewHolder with the one shared
 * onClickListener. The holder tags its row with its category, and the listener reads that tag back
 * to report the clicked category to itemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.cosplay.info.DressStoreCategoriesInfo
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.party.R

/**
 * << 商城左侧 分类 列表
 */
class StoreCategoriesListAdapter(
    context: Context,
    private val itemClickListener: ICategoryItemClickListener
) : BaseRecyclerViewAdapter<StoreCategoriesViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    private val categoriesList: MutableList<DressStoreCategoriesInfo> = mutableListOf()

    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.run {
                val info = tag
                // Views whose tag is missing or is not a category are ignored.
                if (info is DressStoreCategoriesInfo) {
                    itemClickListener.onItemClickListener(info)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreCategoriesViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_store_categories_list, parent, false)
        return StoreCategoriesViewHolder(itemView, onClickListener)
    }

    override fun onBindViewHolder(holder: StoreCategoriesViewHolder, position: Int) {
        holder.bind(categoriesList[position])
    }

    override fun getItemCount() = categoriesList.size

    /**
     * The count is read before clearing, so notify gets the old size along with the new contents.
     * A null list leaves the adapter empty.
     */
    fun setData(categories: List<DressStoreCategoriesInfo>?) {
        val itemCount = itemCount
        categoriesList.clear()
        categories?.let { categoriesList.addAll(it) }
        notify(itemCount)
    }
}
