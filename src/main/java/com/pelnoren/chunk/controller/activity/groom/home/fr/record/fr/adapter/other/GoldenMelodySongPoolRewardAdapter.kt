/*
 * Shows a nullable list of reward entries as a row of items, where a null list counts as zero
 * items. Each bind looks up the entry at its position and the one after it, and hands both to the
 * holder with the item count. The click listener given here is passed to every holder the adapter
 * creates.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.party.R

class GoldenMelodySongPoolRewardAdapter(private val songPoolRewardList: List<GoldenMelodySongPoolRewardEntity>?, val click: OnBaseClickListener?) : RecyclerView.Adapter<GoldenMelodySongPoolRewardAdapterHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoldenMelodySongPoolRewardAdapterHolder {
        return GoldenMelodySongPoolRewardAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_golden_melody_song_pool_reward_layout, parent, false), click)
    }

    override fun onBindViewHolder(holder: GoldenMelodySongPoolRewardAdapterHolder, position: Int) {
        // A position outside the list, or a null list, returns null here, and the bind is skipped.
        val itemInfo = getItemInfo(position) ?: return
        // At the last position this is null, which tells the holder to hide its right connector
        // line.
        val itemInfo1 = getItemInfo(position + 1)
        holder.onBind(position, itemCount, itemInfo, itemInfo1)
    }

    override fun getItemCount(): Int {
        return songPoolRewardList?.size ?: 0
    }

    /**
     * 获取 item info
     */
    private fun getItemInfo(position: Int): GoldenMelodySongPoolRewardEntity? {
        // A null list is treated like an empty one, so callers never need to check it first.
        if (songPoolRewardList == null) {
            return null
        }
        return if (position in 0 until songPoolRewardList.size) {
            songPoolRewardList[position]
        } else null

    }

}
