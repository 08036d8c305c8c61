/*
 * Shows a list of explanation images, one per string in an array, and loads each into an ImageView
 * through SingerDuelConfig.Resources. setData swaps in the whole array at once, and the item
 * count, lookups and binding all read that same array, treating null as empty.
 */
package com.pelnoren.chunk.game.singerduel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R

class SingerDuelGameExplainAdapter(var imageOptions: DisplayImageOptions): BaseRecyclerViewAdapter<SingerDuelGameExplainAdapter.ImageViewHolder>() {

    /**
     * Stays null until setData supplies an array; a null array and an empty array both give zero
     * items.
     */
    private var imageData: Array<String>? = null

    fun setData(data: Array<String>?) {
        // Read before imageData is replaced because itemCount is derived from it, so with a 3-item
        // array set, oldSize is 3 even when the new array has 5.
        val oldSize = itemCount
        imageData = data
        notify(oldSize)
    }

    fun getItem(position: Int): String? {
        // Out-of-range positions return null, for example position 3 of a 3-item array, or any
        // position when no array is set.
        return if (position in 0 until itemCount) imageData?.get(position) else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.singer_duel_explain_item, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bindData(imageData?.get(position))
    }

    override fun getItemCount(): Int {
        return imageData?.size ?: 0
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val singerDuelGameExplain_iv_desc =
            itemView.findViewById<ImageView>(R.id.singerDuelGameExplain_iv_desc)

        fun bindData(sliceUrl: String?) {
            SingerDuelConfig.Resources.displayImageResource(
                sliceUrl,
                singerDuelGameExplain_iv_desc,
                true
            )
        }
    }
}
