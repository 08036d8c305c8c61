/*
 * Supplies the guide dialog's pages from a list of modules. Each holder loads the module icon into
 * one image using the shared display options, then tags that image with its 1-based position and
 * link. The single click listener passed in by the dialog reads those tags to tell which page was
 * tapped and where to go.
 */
package com.pelnoren.chunk.controller.activity.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.gift.ReturnUserInfo
import com.pelnoren.party.R

import java.util.ArrayList

class PagerAdapter(
    var imageOptions: DisplayImageOptions,
    var onBaseClickListener: OnBaseClickListener
) : BaseRecyclerViewAdapter<PagerAdapter.ImageViewHolder>() {

    private var imageData: ArrayList<ReturnUserInfo.Module>? = null

    /**
     * Records the count before swapping the list so that notify receives the old size along with
     * the new data.
     */
    fun setData(data: ArrayList<ReturnUserInfo.Module>?) {
        val oldIndex: Int = itemCount
        imageData = data
        notify(oldIndex)
    }

    /**
     * Returns null for an index outside 0 until itemCount, or when no list is set.
     */
    fun getItem(position: Int): ReturnUserInfo.Module? {
        return if ((position in 0 until itemCount) && null != imageData) {
            imageData!![position]
        } else {
            null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.function_guide_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val realPosition = position
        holder.bindData(imageData?.get(realPosition), realPosition)
    }

    override fun getItemCount(): Int {
        return imageData?.size ?: 0
    }

    inner class ImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val ivDesc: ImageView?

        init {
            ivDesc = itemView.findViewById(R.id.ivDesc)
            // The listener is attached once per holder, not on each bind; clipToOutline clips the
            // image to its view outline.
            ivDesc?.setOnClickListener(onBaseClickListener)
            ivDesc?.let {
                it.clipToOutline = true
            }
        }

        fun bindData(ruleEntity: ReturnUserInfo.Module?, position: Int) {
            // Stored 1-based, so page 0 is tagged 1 and reported as introductory1; a null module
            // skips setting the link and the image.
            ivDesc?.setTag(R.id.tag_0, position+1)
            if (null != ruleEntity) {
                ivDesc?.setTag(R.id.tag_1, ruleEntity.link)
                ImageLoader.ins().displayImage(ruleEntity.icon, ivDesc, imageOptions)
            }
        }
    }
}
