/*
 * Backs a RecyclerView of reward records, with an optional special reward shown as an extra first
 * row. When specialReward is set, row 0 goes to GoldenMelodyRecordMvpFragmentAdapterTopHolder and
 * each later row goes to GoldenMelodyRecordMvpFragmentAdapterHolder, shifted down one index.
 * setData replaces all data, the two success callbacks update one reward in place, and
 * getChampionRewardsCount counts rewards in state 2.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.mvp

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.party.R

class GoldenMelodyRecordMvpFragmentAdapter(val mClickListener: OnBaseClickListener?) :
    BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    private var specialReward: GoldenMelodySpecialRewardItemEntity? = null // 特殊奖励
    /**
     * Negative, so it can never equal a regular row's view type, which is that row's non-negative
     * position.
     */
    private val TOP_VIEW_TYPE = -1
    private val entity: ArrayList<GoldenMelodyRewardSingleItemEntity> = arrayListOf()
    private var responseGoldenMelodyEntity: ResponseGoldenMelodyEntity? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TOP_VIEW_TYPE -> GoldenMelodyRecordMvpFragmentAdapterTopHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.golden_melody_record_champion_fragment_top_layout,
                    parent,
                    false
                ),
                mClickListener = mClickListener
            )
            else -> GoldenMelodyRecordMvpFragmentAdapterHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.golden_melody_record_champion_fragment_item_layout,
                    parent,
                    false
                ),
                mClickListener = mClickListener
            )
        }

    /**
     * One row per entry, plus one for the special reward when present; for example, 3 entries and
     * a special reward give 4 rows.
     */
    override fun getItemCount(): Int = entity.size + if (null != specialReward) 1 else 0

    /**
     * Each regular row reports its own position as its view type, so onCreateViewHolder sends
     * every value except TOP_VIEW_TYPE to the item holder.
     */
    override fun getItemViewType(position: Int): Int =
        if (0 == position && null != specialReward) {
            TOP_VIEW_TYPE
        } else {
            position
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GoldenMelodyRecordMvpFragmentAdapterHolder) {
            // This undoes the shift added by the top row: with a special reward, position 1 reads
            // entity[0] and position 3 reads entity[2].
            holder.onBind(entity[position - if (null != specialReward) 1 else 0])
        } else if (holder is GoldenMelodyRecordMvpFragmentAdapterTopHolder) {
            holder.onBind(specialReward)
        }
    }

    /**
     * 赋值
     * @param rewardInfoList List<GoldenMelodyRewardSingleItemEntity>
     * @param specialReward GoldenMelodySpecialRewardItemEntity
     * @param responseGoldenMelodyEntity ResponseGoldenMelodyEntity?
     */
    fun setData(
        rewardInfoList: List<GoldenMelodyRewardSingleItemEntity>,
        specialReward: GoldenMelodySpecialRewardItemEntity,
        responseGoldenMelodyEntity: ResponseGoldenMelodyEntity?
    ) {
        // This is read before the data changes, so notify is handed the row count from before the
        // update.
        val preCount = itemCount
        this.entity.clear()
        // The parameter is non-null, so after any setData call the top row is present.
        this.specialReward = specialReward
        this.responseGoldenMelodyEntity = responseGoldenMelodyEntity
        this.entity.addAll(rewardInfoList)
        notify(preCount)
    }

    /**
     * 领取成功回调，单个
     * @param tag GoldenMelodyRewardSingleItemEntity
     */
    fun onReceivedClickedRecordItemSucceed(tag: GoldenMelodyRewardSingleItemEntity) {
        val preCount = itemCount
        if (0 != entity.size) {
            val count = entity.size
            for (i in 0 until count) {
                // Entries are matched by rewardId and only the first match is changed; an empty
                // list or no match leaves the data as is, but notify still runs.
                if (entity[i].rewardId == tag.rewardId) {
                    entity[i].setState1()
                    break
                }
            }
        }
        notify(preCount)
    }

    /**
     * 领取成功回调，特殊
     * @param tag GoldenMelodySpecialRewardItemEntity
     */
    fun onReceivedClickedSpecialRecordItemSucceed(tag: GoldenMelodySpecialRewardItemEntity) {
        // The field is copied to a local for the safe call; with no special reward nothing
        // changes, yet row 0 is still refreshed.
        val specialReward = this.specialReward
        specialReward?.setState1()
        notifyItemChanged(0)
    }

    fun getChampionRewardsCount(): Int {
        // This counts the special reward and every entry whose state is 2; for example, a special
        // reward in state 2 and entries in states 0, 2, 1, 2 give 3.
        var count = if (null != specialReward && specialReward?.state == 2) 1 else 0
        if (0 != entity.size) {
            val size = entity.size
            for (i in 0 until size) {
                if (entity[i].state == 2) {
                    count++
                }
            }
        }
        return count
    }
}
