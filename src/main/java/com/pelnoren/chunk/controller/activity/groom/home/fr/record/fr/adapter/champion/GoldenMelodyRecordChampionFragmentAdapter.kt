/*
 * Shows a reward list with an optional special reward in row 0 and the ordinary rewards in the
 * rows after it, built by two holder types chosen by view type. setData replaces the ordinary list
 * and the special reward together. The two onReceived methods mark a claimed reward through
 * setState1 and then refresh the rows. Whenever specialReward is set, getItemCount adds one row
 * and ordinary positions are shifted down by one to match.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.champion

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.party.R

/**
 * 冠军奖励列表adapter，首行为特别奖励
 */
internal class GoldenMelodyRecordChampionFragmentAdapter(val mClickListener: OnBaseClickListener?) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    private var goldenMelodySpecialRewardItemEntity: ResponseGoldenMelodyEntity? = null
    /**
     * When non-null, this takes row 0 and pushes every ordinary reward down one position.
     */
    private var specialReward: GoldenMelodySpecialRewardItemEntity? = null
    private val TOP_VIEW_TYPE = 1
    private var entity = ArrayList<GoldenMelodyRewardSingleItemEntity>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TOP_VIEW_TYPE)
            GoldenMelodyRecordChampionFragmentAdapterTopHolder(LayoutInflater.from(parent.context).inflate(R.layout.golden_melody_record_champion_fragment_top_layout, parent, false), mClickListener)
        else GoldenMelodyRecordChampionFragmentAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.golden_melody_record_champion_fragment_item_layout, parent, false), mClickListener)
    }

    /**
     * Example: three ordinary rewards plus a special reward give 4 rows, and without the special
     * reward they give 3.
     */
    override fun getItemCount(): Int {
        var size = entity.size
        if (null != specialReward) {
            size++
        }
        return size
    }

    override fun getItemViewType(position: Int): Int {
        return if (0 == position) {
            TOP_VIEW_TYPE
        } else 0
    }

    /**
     * Example with a special reward and three entries: position 0 goes to the top holder with
     * specialReward, and position 2 binds entity[1].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GoldenMelodyRecordChampionFragmentAdapterHolder) {
            holder.onBind(entity.get(position - (if (null == specialReward) 0 else 1)))
        } else if (holder is GoldenMelodyRecordChampionFragmentAdapterTopHolder) {
            holder.onBind(specialReward)
        }
    }

    fun setData(rewardInfoList: List<GoldenMelodyRewardSingleItemEntity>, specialReward: GoldenMelodySpecialRewardItemEntity, responseGoldenMelodyEntity: ResponseGoldenMelodyEntity?) {
        // The count is read before the list is cleared, so notify receives the row count from
        // before the change.
        val itemCount = itemCount
        entity.clear()
        goldenMelodySpecialRewardItemEntity = responseGoldenMelodyEntity
        this.specialReward = specialReward
        entity.addAll(rewardInfoList)
        notify(itemCount)
    }

    /**
     * Calls setState1 on the first ordinary reward whose rewardId matches the tag. If nothing
     * matches, the list stays unchanged but notify still runs.
     */
    fun onReceivedClickedRecordItemSucceed(tag: GoldenMelodyRewardSingleItemEntity) {
        val itemCount = itemCount
        if (0 != entity.size) {
            for (i in 0 until entity.size) {
                val entity = entity[i]
                if (entity.rewardId == tag.rewardId) {
                    entity.setState1()
                    break
                }
            }
        }
        notify(itemCount)
    }

    fun onReceivedClickedSpecialRecordItemSucceed(tag: GoldenMelodySpecialRewardItemEntity) {
        if (null != specialReward) {
            specialReward!!.setState1()
        }
        // Row 0 is the special reward's row whenever specialReward is set.
        notifyItemChanged(0)
    }

    /**
     * Counts rewards in state 2, the state whose rows show an active receive button. Example: a
     * special reward in state 2 plus entries in states 2, 1 and 2 gives 3.
     */
    val championRewardsCount: Int
        get() {
            var championRewardsCount = if (null != specialReward && specialReward!!.state == 2) 1 else 0
            if (0 != entity.size) {
                for (i in 0 until entity.size) {
                    if (entity[i].state == 2) {
                        ++championRewardsCount
                    }
                }
            }
            return championRewardsCount
        }
}
