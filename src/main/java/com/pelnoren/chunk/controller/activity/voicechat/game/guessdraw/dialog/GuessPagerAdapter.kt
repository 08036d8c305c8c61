/*
 * Feeds a RecyclerView of rule slide images: setData swaps in a list of RuleEntity, and each item
 * view loads its entity's slide through ImageLoader with the shared imageOptions. A null list
 * counts as zero items.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.party.R

class GuessPagerAdapter(var imageOptions: DisplayImageOptions) : BaseRecyclerViewAdapter<GuessPagerAdapter.ImageViewHolder>(){
    private var imageData: ArrayList<RuleEntity>? = null
    /**
     * position is the item count before the swap, and it is handed to notify together with the new
     * data.
     */
    fun setData(data: ArrayList<RuleEntity>?) {
        val position = itemCount
        imageData = data
        notify(position)
    }

    /**
     * Returns null instead of throwing for any position outside 0 until itemCount, which with a
     * null list means every position.
     */
    fun getItem(position: Int): RuleEntity? {
        var item: RuleEntity? = null
        if (position >= 0 && position < itemCount) {
            item = imageData?.get(position)
        }
        return item
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.guess_draw_explain_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bindData(imageData?.get(position))
    }

    override fun getItemCount(): Int {
        return if (imageData == null) 0 else imageData!!.size
    }
    /**
     * Declared inner so bindData can reach the adapter's imageOptions; a null entity skips the
     * load.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val guessDrawGameExplain_iv_desc: ImageView?
        fun bindData(ruleEntity: RuleEntity?) {
            ruleEntity?.let { ImageLoader.ins().displayImage(it.slide, guessDrawGameExplain_iv_desc, imageOptions) }
        }

        init {
            guessDrawGameExplain_iv_desc = itemView.findViewById(R.id.guessDrawGameExplain_iv_desc)
        }
    }

}
