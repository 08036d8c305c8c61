/*
 * Shows a list of dress suits, each row with the suit image and a new badge. setData replaces the
 * adapter's own storeList and addData appends to it; each passes the row count from before the
 * change to notify. Each holder stores the bound DressSuits as a tag on its cover image. One
 * shared click listener reads that tag back and passes the suit's suitsId to the
 * IDressStoreListActionListener given at construction.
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
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.dress.DressSuits
import com.pelnoren.party.R

/**
 * 换装商店列表Adapter
 */
class DressStoreAdapterSuits(context: Context, private val actionListener: IDressStoreListActionListener) : BaseRecyclerViewAdapter<DressStoreAdapterSuits.DressStopTypeHolder>() {
    private val storeList: MutableList<DressSuits> = mutableListOf()
    private val mOptions = LoadImageUtils.getBuilder(R.drawable.avatar_shop_display_window_default)
            .setDuplicateLoadUriToDisplay(false).build()

    private val layoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return storeList.size
    }

    override fun onBindViewHolder(holder: DressStopTypeHolder, position: Int) {
        val data = storeList[position]
        holder.bindView(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DressStopTypeHolder {
        return DressStopTypeHolder(layoutInflater.inflate(R.layout.cos_play_dress_store_list_item_layout, parent, false))
    }

    fun setData(storeList: List<DressSuits>) {
        // The count is read before the list changes, because notify is given the old size rather
        // than the new one.
        val itemCount = itemCount

        // needUpdate starts true only when old rows are about to be cleared, and any non-empty
        // input sets it. Replacing an empty list with an empty one therefore skips notify.
        var needUpdate = !CollectionUtils.isEmpty(this.storeList)
        this.storeList.clear()
        if (!CollectionUtils.isEmpty(storeList)) {
            this.storeList.addAll(storeList)
            needUpdate = true
        }
        if (needUpdate) {
            notify(itemCount)
        }

    }

    fun addData(storeList: List<DressSuits>) {
        if (!CollectionUtils.isEmpty(storeList)) {
            // The old count is taken before appending. Empty input returns without notifying.
            val itemCount = itemCount
            this.storeList.addAll(storeList)
            notify(itemCount)
        }
    }

    inner class DressStopTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var news: BaseTextView

        init {
            imageView = itemView.findViewById(R.id.cover)
            news = itemView.findViewById(R.id.news)
            // Every holder shares this one listener, so the listener finds the tapped suit only
            // through the tag set in bindView.
            imageView.setOnClickListener(clickListener)
        }

        fun bindView(dressSuits: DressSuits) {
            // The tag is rewritten on every bind, so a recycled view reports the suit it shows now
            // and not the suit it showed before.
            imageView.setTag(R.id.tag_0, dressSuits)
            ImageLoader.ins().displayGifImage(dressSuits.image, imageView, mOptions)
            news.visibility = if (dressSuits.isNew()) View.VISIBLE else View.GONE
        }
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.cover -> {
                    val tag = v.getTag(R.id.tag_0)
                    // This type check skips a cover that has not been bound yet and so carries no
                    // suit.
                    if (tag is DressSuits) {
                        actionListener.onStoreClick(tag.suitsId)
                    }
                }
            }
        }

    }


    /**
     * Receives the suitsId of the tapped suit, passed as storeId.
     */
    interface IDressStoreListActionListener {
        fun onStoreClick(storeId: Int)
    }

}
