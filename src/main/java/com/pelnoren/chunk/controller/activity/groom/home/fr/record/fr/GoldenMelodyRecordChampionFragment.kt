/*
 * Shows the champion reward records in a vertical RecyclerView and reports clicks on them to a
 * host. The host sets a GoldenMelodyRecordFragmentCallback and pushes data with setData, which
 * goes directly to the adapter. The adapter receives mClickListener, which reads entity tags off
 * clicked views and forwards them to the callback. The onReceivedClicked…Succeed methods and the
 * reward count also pass straight through to the adapter, which holds all row state.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.groom.home.fr.home.entity.ResponseGoldenMelodyEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.GoldenMelodyRecordFragmentCallback
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardSingleItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySpecialRewardItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.champion.GoldenMelodyRecordChampionFragmentAdapter
import com.pelnoren.party.R

class GoldenMelodyRecordChampionFragment : BaseFragment() {

    private var callback: GoldenMelodyRecordFragmentCallback? = null

    /**
     * A click is forwarded only when the view has a known id and its tags have the expected types.
     * Null views, other ids, wrong tag types and a missing callback all end the click silently.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.goldenMelodyRecordChampionFragment_button -> {
                    val tag = v.tag
                    if (tag is GoldenMelodyRewardSingleItemEntity) {
                        callback?.run {
                            onClickedRecordItem(tag)
                        }
                    }
                }
                R.id.goldenMelodyRecordChampionFragment_welfare -> {
                    val tag = v.tag
                    // The Boolean flag is stored under the separate key R.id.tag_0, while the
                    // entity is stored in the default tag.
                    val tag1 = v.getTag(R.id.tag_0)
                    if (tag is GoldenMelodySpecialRewardItemEntity && tag1 is Boolean) {
                        callback?.run {
                            onClickedSpecialRecordItem(tag, tag1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Kotlin initializes properties in declaration order, so mClickListener must stay above this
     * line or the adapter would receive null. The adapter is created with the fragment rather than
     * the view, so setData works before onCreateView and the data survives view recreation.
     */
    private val goldenMelodyRecordChampionFragmentAdapter = GoldenMelodyRecordChampionFragmentAdapter(mClickListener)

    fun setCallback(callback: GoldenMelodyRecordFragmentCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater
                .inflate(R.layout.golden_melody_record_champion_fragment_layout, container, false)
                ?.apply {
                    // If the RecyclerView id is missing from the layout, the adapter is never
                    // attached, but the view is still returned.
                    findViewById<RecyclerView>(R.id.goldenMelodyRecordChampionFragment_recyclerView)
                            ?.run {
                                this.adapter = goldenMelodyRecordChampionFragmentAdapter
                                this.layoutManager = LinearLayoutManager(this@GoldenMelodyRecordChampionFragment.context).apply {
                                    orientation = RecyclerView.VERTICAL
                                }
                            }
                }

    }

    /**
     * responseGoldenMelodyEntity may be null and is passed on unchanged along with the reward list
     * and the special reward.
     */
    fun setData(champion: GoldenMelodyRewardItemEntity, responseGoldenMelodyEntity: ResponseGoldenMelodyEntity?) {
        goldenMelodyRecordChampionFragmentAdapter.setData(champion.rewardInfoList, champion.specialReward, responseGoldenMelodyEntity)
    }

    fun onReceivedClickedRecordItemSucceed(tag: GoldenMelodyRewardSingleItemEntity) {
        goldenMelodyRecordChampionFragmentAdapter.onReceivedClickedRecordItemSucceed(tag)
    }

    fun onReceivedClickedSpecialRecordItemSucceed(tag: GoldenMelodySpecialRewardItemEntity) {
        goldenMelodyRecordChampionFragmentAdapter.onReceivedClickedSpecialRecordItemSucceed(tag)
    }

    /**
     * The count comes from the adapter, so it reflects the last setData call.
     */
    fun getChampionRewardsCount(): Int {
        return goldenMelodyRecordChampionFragmentAdapter.championRewardsCount
    }
}
