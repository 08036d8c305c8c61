/*
 * Feeds a ranking list where position 0 is a single header row, bound by
 * GoldenMelodyRankingItemFragmentAdapterTopHolder with the whole rank list. Every later position
 * is a GoldenMelodyRankingItemFragmentAdapterListHolder row for one lastRank entry. Callers fill
 * the two lists through onBindTopData and onBindData. setType stores the formIndex that both
 * holders receive on each bind, so it should be set before data arrives.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity.GoldenMelodyGrabRankEntity
import com.pelnoren.party.R

class GoldenMelodyRankingItemFragmentAdapter(var click: OnBaseClickListener) :
    BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Serves both as the header's view type and, in getItemCount, as the header's single slot.
     */
    private val RANK_VIEW_TYPE = 1

    private val rank = ArrayList<GoldenMelodyGrabRankEntity>()

    private val lastRank = ArrayList<GoldenMelodyGrabRankEntity>()

    /**
     * Built once and shared by every holder, so all avatars load with the same circular
     * default-head options.
     */
    private val options: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer())
            .build()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == RANK_VIEW_TYPE) {
            holder = GoldenMelodyRankingItemFragmentAdapterTopHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout
                        .golden_melody_ranking_item_fragment_adapter_top_layout, parent, false
                ),
                options, click
            )
        } else {
            holder = GoldenMelodyRankingItemFragmentAdapterListHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout
                        .golden_melody_ranking_item_fragment_adapter_layout, parent, false
                ),
                options, click
            )
        }
        return holder
    }

    override fun getItemCount(): Int {
        // The header row is counted even when both lists are empty; for example, three lastRank
        // entries give four items.
        return RANK_VIEW_TYPE + lastRank.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is GoldenMelodyRankingItemFragmentAdapterTopHolder) {
            // The second argument tells the header whether there are any list rows below it.
            holder.onBind(rank, lastRank.size == 0, formIndex)
        } else if (holder is GoldenMelodyRankingItemFragmentAdapterListHolder) {
            if (!lastRank.size.equals(0)) {
                val i = position - 1
                // Position 1 maps to lastRank[0] and is shown as number 4, so list numbering
                // continues after three places.
                holder.onBind(lastRank.get(i), i + 4, formIndex)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return RANK_VIEW_TYPE
        }
        return 0
    }

    fun onBindTopData(rank: List<GoldenMelodyGrabRankEntity>) {
        // The count is read before the list changes and is handed to notify, so it reflects the
        // old size.
        val itemCount = itemCount
        this.rank.clear()
        this.rank.addAll(rank)
        notify(itemCount)
    }

    fun onBindData(list: List<GoldenMelodyGrabRankEntity>) {
        val itemCount = itemCount
        lastRank.clear()
        lastRank.addAll(list)
        notify(itemCount)
    }

    private var formIndex: Int = 0

    fun setType(type: Int) {
        this.formIndex = type
    }

    fun onBindNonData() {
        // Refreshes only the header row, leaving the list rows as they are.
        notifyItemChanged(0)
    }

}
