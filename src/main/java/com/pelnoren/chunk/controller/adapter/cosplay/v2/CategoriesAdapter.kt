/*
 * Shows dress categories as tiles in a RecyclerView. setData replaces the list and then calls
 * notify with the previous count. Each bound tile keeps its DressCategoryInfo as the container's
 * tag, and the one shared clickListener reads that tag to pass the category to itemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.cosplay.v2.CategoriesListViewHolder
import com.pelnoren.chunk.model.cosplay.DressCategoryInfo
import com.pelnoren.party.R

import java.util.ArrayList

class CategoriesAdapter(context: Context, private val itemClickListener: CategoriesListViewHolder.ICategoriesListActionListener? = null) : BaseRecyclerViewAdapter<CategoriesAdapter.CategoriesViewHolder>() {
    private val categoriesInfo: MutableList<DressCategoryInfo> = ArrayList()
    private val layoutInter: LayoutInflater
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.avatar_category_placeholder).build()
    /**
     * Clicks are ignored when no itemClickListener was given or when the tag is not a
     * DressCategoryInfo.
     */
    val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (null != itemClickListener) {
                val tag = v?.getTag()
                if (tag is DressCategoryInfo) {
                    itemClickListener.onCategoriesItemClick(tag)
                }
            }
        }
    }

    /**
     * Unlike BaseAssistAdapter.setData, this refreshes on every call, even when an empty list
     * replaces an empty list.
     */
    fun setData(categoriesList: List<DressCategoryInfo>) {
        val oldSize = itemCount
        categoriesInfo.clear()
        if (!CollectionUtils.isEmpty(categoriesList)) {
            categoriesInfo.addAll(categoriesList)
        }
        notify(oldSize)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesViewHolder {
        return CategoriesViewHolder(layoutInter.inflate(R.layout.adapter_dress_categories, parent, false))
    }

    override fun onBindViewHolder(holder: CategoriesViewHolder, position: Int) {
        holder.bindData(categoriesInfo[position])
    }

    override fun getItemCount(): Int {
        return categoriesInfo.size
    }

    inner class CategoriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mContainer: View
        private val mImage: ImageView
        private val mName: BaseTextView
        private val mNewsGet: ImageView
        /**
         * Every view is set again on each bind, so a recycled tile keeps nothing from its previous
         * category.
         */
        fun bindData(category: DressCategoryInfo) {
            ImageLoader.ins().displayImage(category.getIcon(), mImage, options)
            // Categories that have not been got use the grey background.
            mContainer.setBackgroundResource(if (category.hasGot()) R.drawable.avatar_change_category else R.drawable.avatar_change_category_grey)
            mName.setText(category.name)
            mContainer.setTag(category)
            mContainer.setOnClickListener(clickListener)
            // GONE rather than INVISIBLE, so the badge takes no space when there is nothing new.
            mNewsGet.setVisibility(if (category.hasNewAcquired()) View.VISIBLE else View.GONE)

        }

        /**
         * These fields are non-null, so the adapter_dress_categories layout is expected to contain
         * all four ids.
         */
        init {
            mContainer = itemView.findViewById(R.id.container)
            mImage = itemView.findViewById(R.id.img)
            mName = itemView.findViewById(R.id.name)
            mNewsGet = itemView.findViewById(R.id.news)
        }
    }

    /**
     * This block runs after the property initializers above it, so none of them may use
     * layoutInter during construction.
     */
    init {
        layoutInter = LayoutInflater.from(context)
    }
}
