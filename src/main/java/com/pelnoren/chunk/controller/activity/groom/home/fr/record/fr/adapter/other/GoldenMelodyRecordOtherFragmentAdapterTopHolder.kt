/*
 * Shows the reward pool as a horizontal list inside the adapter's top row. Each bind builds a new
 * reward adapter over the given list and a new horizontal layout manager. The list is hidden when
 * the pool is null.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.party.R

class GoldenMelodyRecordOtherFragmentAdapterTopHolder(itemView: View, val click: OnBaseClickListener?) : RecyclerView.ViewHolder(itemView) {
    private val goldenMelodyRecordOtherFragment_recyclerView: RecyclerView = itemView.findViewById(R.id.goldenMelodyRecordOtherFragment_recyclerView)
    private var goldenMelodySongPoolRewardAdapter: GoldenMelodySongPoolRewardAdapter? = null

    fun onBind(pool: ArrayList<GoldenMelodySongPoolRewardEntity>?, isEmpty: Boolean) {
        if (pool == null) {
            goldenMelodyRecordOtherFragment_recyclerView.visibility = View.GONE
        } else {
            // A fresh adapter on every bind means notifyItemChanged(0) in the outer adapter
            // redraws the rewards from their current state; click passes straight through to it.
            goldenMelodySongPoolRewardAdapter = GoldenMelodySongPoolRewardAdapter(pool, click)
            goldenMelodyRecordOtherFragment_recyclerView.apply {
                adapter = goldenMelodySongPoolRewardAdapter
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                visibility = View.VISIBLE
            }
        }
    }
}
