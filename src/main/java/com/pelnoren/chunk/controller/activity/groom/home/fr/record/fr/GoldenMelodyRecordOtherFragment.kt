/*
 * Shows a vertical, paged list of song pool records whose data is always fetched through a
 * host-supplied GoldenMelodyFragmentCallback. onCreateView builds the adapter, wires the list and
 * the state layout, then calls onRefresh, which requests the first page with offset 0 and replaces
 * the adapter data. Later pages are requested by the adapter's load-more hook, keyed on the last
 * item's updateTime, and appended. Reward-button clicks and collect results travel between the
 * adapter and the host through the forwarding methods here.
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
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyFragmentCallback
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodyRewardPoolItemEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolRewardEntity
import com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other.GoldenMelodyRecordOtherFragmentAdapter
import com.pelnoren.party.R

class GoldenMelodyRecordOtherFragment : BaseFragment() {

    /** 金曲榜  -- 荣耀记录 -- 其他  */
    private var callback: GoldenMelodyFragmentCallback? = null

    private var goldenMelodyRecordOtherFragment_nestedStateFrameLayout: NestedStateFrameLayout? = null
    private var goldenMelodyRecordOtherFragmentAdapter: GoldenMelodyRecordOtherFragmentAdapter? = null

    /**
     * Must be called before onCreateView, because the adapter receives the callback value at
     * construction and keeps that value even if this is set later.
     */
    fun setCallback(callback: GoldenMelodyFragmentCallback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // mClickListener is already initialized here, since property initializers run when the
        // fragment is constructed.
        goldenMelodyRecordOtherFragmentAdapter = GoldenMelodyRecordOtherFragmentAdapter(mClickListener, callback)
        var view = inflater.inflate(R.layout.golden_melody_record_other_fragment_layout, container, false)

        view?.let {
            val recyclerView: RecyclerView? = it.findViewById<RecyclerView>(R.id.goldenMelodyRecordOtherFragment_recyclerView)
            recyclerView?.let {
                it.adapter = goldenMelodyRecordOtherFragmentAdapter
                val layoutManager = LinearLayoutManager(context)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                it.layoutManager = layoutManager
            }

            val nestedStateFrameLayout: NestedStateFrameLayout? = it.findViewById<NestedStateFrameLayout>(R.id.goldenMelodyRecordOtherFragment_nestedStateFrameLayout)
            nestedStateFrameLayout?.let {
                // The retry listener below resets to this same state before requesting again.
                it.setState(3)
                it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                    override fun onClicked() {
                        it.setState(3)
                        callback?.setRefreshing(true)
                        onRefresh()
                    }
                })

            }

            goldenMelodyRecordOtherFragment_nestedStateFrameLayout = nestedStateFrameLayout
        }

        // Load more starts disabled and is enabled only after a page arrives with items, so no
        // paging request can run before the first refresh succeeds.
        goldenMelodyRecordOtherFragmentAdapter?.let {
            it.setLoadMoreEnabled(false)
            it.setLoadMoreCallback {
                // When the adapter has no last item, no request is made. Otherwise the last item's
                // updateTime is the offset for the next page.
                it.last()?.let { last ->
                    callback?.onRequestGoldenMelodyRecordOtherFragment(last.updateTime, object : SongPoolCallBack {
                        override fun onReceivedGoldenMelodyRecordOtherFragmentSucceed(offsetTime: Long, entity: GoldenMelodyRewardPoolItemEntity) {
                            val songPoolList = entity.songPoolList
                            it.addData(songPoolList)
                            // An empty or null page turns paging off. For example, a page of 10
                            // items keeps it on, and a following page of 0 items stops further
                            // requests.
                            it.setLoadMoreEnabled(!songPoolList.isNullOrEmpty())
                            it.setLoadMoreCompleted()
                            callback?.setRefreshing(false)
                        }

                        override fun onReceivedGoldenMelodyRecordOtherFragmentFailed(errno: Int, errMsg: String?) {
                            callback?.setRefreshing(false)
                            // A failed page leaves the already loaded rows and the load-more
                            // setting unchanged.
                            it.setLoadMoreCompleted()
                        }
                    })
                }
            }
        }

        onRefresh()

        return view
    }

    override fun onStop() {
        super.onStop()
        // Forwards the stop to the adapter.
        goldenMelodyRecordOtherFragmentAdapter?.onStop()
    }

    /**
     * Offset 0 asks for the first page. On success the list and the reward list both replace what
     * the adapter held. On failure the layout is set to state 2, which the retry listener handles.
     */
    fun onRefresh() {
        callback?.onRequestGoldenMelodyRecordOtherFragment(0, object : SongPoolCallBack {
            override fun onReceivedGoldenMelodyRecordOtherFragmentSucceed(offsetTime: Long, entity: GoldenMelodyRewardPoolItemEntity) {
                val songPoolList = entity.songPoolList
                goldenMelodyRecordOtherFragmentAdapter?.let {
                    it.setData(songPoolList, entity.songPoolRewardList)
                    it.setLoadMoreEnabled(!songPoolList.isNullOrEmpty())
                    it.setLoadMoreCompleted()
                }

                goldenMelodyRecordOtherFragment_nestedStateFrameLayout?.setState(3)
                callback?.setRefreshing(false)
            }

            override fun onReceivedGoldenMelodyRecordOtherFragmentFailed(errno: Int, errMsg: String?) {
                callback?.setRefreshing(false)
                goldenMelodyRecordOtherFragment_nestedStateFrameLayout?.setState(2)
            }
        })
    }

    /**
     * Hands the host's result for a reward entity to the adapter.
     */
    fun onReceivedSongPoolSpecialRecordItemSucceed(tag: GoldenMelodySongPoolRewardEntity) {
        goldenMelodyRecordOtherFragmentAdapter?.onReceivedSongPoolSpecialRecordItemSucceed(tag)
    }

    fun getChampionRewardsCount(): Int {
        // Returns 0 when the adapter does not exist yet.
        return goldenMelodyRecordOtherFragmentAdapter?.getChampionRewardsCount() ?: 0
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return

            // Only the receive-reward view reacts, and only when its tag holds a
            // GoldenMelodySongPoolRewardEntity. The entity is passed to the host.
            if (v.id == R.id.goldenMelodySongPoolRewardAdapter_tvReceiveReward) {
                val tag = v.tag
                if (tag is GoldenMelodySongPoolRewardEntity) {
                    callback?.onClickedSongPoolSpecialRecordItem(tag)
                }
            }
        }
    }

    /**
     * Passes the adapter position of the collected item through unchanged.
     */
    fun onReceivedCollectAccompanySuccess(pos: Int) {
        goldenMelodyRecordOtherFragmentAdapter?.onReceivedCollectAccompanySuccess(pos)
    }

    /**
     * Each request gets its own implementation. The handlers in this fragment ignore offsetTime
     * and use only the entity or the failure.
     */
    interface SongPoolCallBack {

        fun onReceivedGoldenMelodyRecordOtherFragmentSucceed(offsetTime: Long, entity: GoldenMelodyRewardPoolItemEntity)

        fun onReceivedGoldenMelodyRecordOtherFragmentFailed(errno: Int, errMsg: String?)
    }
}
