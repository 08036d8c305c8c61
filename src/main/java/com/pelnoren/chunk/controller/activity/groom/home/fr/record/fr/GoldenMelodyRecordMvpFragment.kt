/*
 * Shows the MVP reward records in a vertical RecyclerView and reports clicks on them to a host
 * through GoldenMelodyRecordFragmentCallback. It has the same structure as the champion record
 * fragment but uses its own layout and adapter. The host pushes data with setData. The adapter
 * receives mClickListener, which reads entity tags off clicked views and forwards them. The
 * onReceivedClicked…Succeed methods and the reward count are passed straight through to the
 * adapter.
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
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.mvp.GoldenMelodyRecordMvpFragmentAdapter
import com.pelnoren.party.R

class GoldenMelodyRecordMvpFragment : BaseFragment() {

    private var callback: GoldenMelodyRecordFragmentCallback? = null

    /**
     * It matches the button and welfare ids named after the champion fragment, so only views with
     * those ids are forwarded. Null views, other ids, wrong tag types or a missing callback make
     * the click do nothing.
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
                    // The Boolean flag is read from the R.id.tag_0 key, while the entity comes
                    // from the default tag, and both must have the right types.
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
     * mClickListener must be declared above this line, because properties initialize in order and
     * the adapter would otherwise get null. Because the adapter belongs to the fragment, setData
     * can run before the view exists.
     */
    private val goldenMelodyRecordMvpFragmentAdapter = GoldenMelodyRecordMvpFragmentAdapter(mClickListener)

    fun setCallback(callback: GoldenMelodyRecordFragmentCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater
                .inflate(R.layout.golden_melody_record_mvp_fragment_layout, container, false)
                ?.apply {
                    // If the layout lacks this RecyclerView, nothing is attached, but the inflated
                    // view is still returned.
                    findViewById<RecyclerView>(R.id.goldenMelodyRecordMvpFragment_recyclerView)
                            ?.run {
                                this.adapter = goldenMelodyRecordMvpFragmentAdapter
                                this.layoutManager = LinearLayoutManager(this@GoldenMelodyRecordMvpFragment.context).apply {
                                    orientation = RecyclerView.VERTICAL
                                }
                            }
                }
    }

    /**
     * The reward list and the special reward are taken from the entity, and the possibly null
     * response entity is passed on unchanged.
     */
    fun setData(champion: GoldenMelodyRewardItemEntity, responseGoldenMelodyEntity: ResponseGoldenMelodyEntity?) {
        goldenMelodyRecordMvpFragmentAdapter.setData(champion.rewardInfoList, champion.specialReward, responseGoldenMelodyEntity)
    }

    fun onReceivedClickedRecordItemSucceed(tag: GoldenMelodyRewardSingleItemEntity) {
        goldenMelodyRecordMvpFragmentAdapter.onReceivedClickedRecordItemSucceed(tag)
    }

    fun onReceivedClickedSpecialRecordItemSucceed(tag: GoldenMelodySpecialRewardItemEntity) {
        goldenMelodyRecordMvpFragmentAdapter.onReceivedClickedSpecialRecordItemSucceed(tag)
    }

    /**
     * The count is read from the adapter through its method, so it reflects the last setData call.
     */
    fun getChampionRewardsCount(): Int {
        return goldenMelodyRecordMvpFragmentAdapter.getChampionRewardsCount()
    }

}
