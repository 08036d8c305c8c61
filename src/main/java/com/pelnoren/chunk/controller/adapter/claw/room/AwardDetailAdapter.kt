/*
 * Displays prize images for a list of ClawDollRoomDetailEntity items, one code-built image view
 * per row, and passes the prize id of a tapped row to IAwardDetailAdapter. Binding stores each
 * row's entity as the view tag. A single click listener shared by all rows reads that tag back, so
 * a tap reports the entity the row was last bound to.
 */
package com.pelnoren.chunk.controller.adapter.claw.room

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.claw.ClawDollRoomDetailEntity

class AwardDetailAdapter(iAwardDetailAdapter: IAwardDetailAdapter?) : BaseRecyclerViewAdapter<AwardDetailAdapter.ImageViewHolder>() {
    private var listData: List<ClawDollRoomDetailEntity?>? = null
    /**
     * One instance serves every row. A tag that is null or not an entity, as after binding a null
     * item, makes the tap do nothing.
     */
    private val onClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.getTag()
            if (tag is ClawDollRoomDetailEntity) {
                iAwardDetailAdapter?.onClick(tag.getPrizeId())
            }
        }
    }

    /**
     * The list is kept by reference, not copied, and the count from before the swap is handed to
     * notify.
     */
    fun setData(listData: ArrayList<ClawDollRoomDetailEntity>?) {
        val count = itemCount
        this.listData = listData
        notify(count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val imageView = AutoAdaptHeightImageView(parent.getContext())
        imageView.setAspectHeightRatio(1.25f)
        imageView.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        return ImageViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // listData is non-null whenever getItemCount is above zero, so positions below that count
        // are in range.
        holder.bindData(listData?.get(position))
    }

    override fun getItemCount(): Int {
        return if (listData == null) 0 else listData!!.size
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(onClickListener)
        }

        fun bindData(detailEntity: ClawDollRoomDetailEntity?) {
            val imageView = itemView
            // Binding is skipped if the item view is not an ImageView.
            if (imageView is ImageView) {
                imageView.setTag(detailEntity)
                ImageLoader.ins().displayGifImage2(detailEntity?.getImgUrl(), imageView)
            }
        }
    }

    interface IAwardDetailAdapter {
        fun onClick(prizeId: Int)
    }
}
