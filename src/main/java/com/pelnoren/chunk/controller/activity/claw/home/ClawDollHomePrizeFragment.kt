/*
 * Shows one list of claw-doll rooms in a two-column staggered grid and opens a room when an item
 * is tapped. The room list and the isReal flag travel in the arguments under data and key_1.
 * newInstance writes them, onViewCreated reads them back, and setNewData and setIsReal rewrite
 * them so a recreated fragment shows the latest values. setNewData may run before the views exist;
 * it then only stores the list and fills the adapter, and onViewCreated applies the state layout
 * later.
 */
package com.pelnoren.chunk.controller.activity.claw.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.adapter.claw.home.ClawDollHomeAdapter
import com.pelnoren.chunk.getParcelableArrayListCompat
import com.pelnoren.chunk.model.claw.home.ClawDollHomeRoomEntity
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.RecyclerViewAtViewPager2
import com.pelnoren.party.R

class ClawDollHomePrizeFragment: BaseFragment() {

    private var isReal = false
    private var mInfo: ArrayList<ClawDollHomeRoomEntity>? = null

    private var mClawDollHomeStateFrameRoot: NestedStateFrameLayout? = null
    private var mClawDollHomeRecyclerView: RecyclerViewAtViewPager2? = null

    /**
     * Created lazily on first use, which may be a setNewData call before the view exists. A tap
     * enters the room with the item id and prize id as strings. The tap is ignored when the
     * fragment has no activity or its activity is finishing.
     */
    private val mAdapter by lazy {
        ClawDollHomeAdapter().also {
            val fragment = this
            it.setOnClawDollHomeClickListener(object : ClawDollHomeAdapter.OnClawDollHomeClickListener {
                override fun onClawDollClick(info: ClawDollHomeRoomEntity) {
                    if (info == null || fragment.activity == null || fragment.activity!!.isFinishing) return
                    EnterRoomUtils(fragment.activity!!).enterRoom(
                        info.id.toString(),
                        RoomConfig.RoomTypeEnum.ClawDoll,
                        info.prizeId.toString(),
                        null, false,
                        null, null
                    )
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_claw_home_prize_layout, container, false)
    }

    /**
     * Arguments are read here, before the adapter is attached, so isReal and the list reflect the
     * latest setNewData or setIsReal calls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            mInfo = it.getParcelableArrayListCompat("data", ClawDollHomeRoomEntity::class.java)
            isReal = it.getBoolean("key_1")
        }

        mClawDollHomeStateFrameRoot = view.findViewById(R.id.mClawDollHomeStateFrameRoot)
        mClawDollHomeRecyclerView = view.findViewById(R.id.mClawDollHomeRecyclerView)

        mAdapter.setIsReal(isReal)

        mClawDollHomeRecyclerView?.let {
            // Pull-to-refresh is disabled, so new data arrives only through setNewData.
            it.setMode(PullToRefreshBase.Mode.DISABLED)
            it.refreshableView.let { recycler ->
                recycler.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                recycler.clipChildren = false
                recycler.adapter = mAdapter
                // With no item animator, replacing the whole data set does not animate item
                // changes.
                recycler.itemAnimator = null
            }
        }

        // Reapplies the stored list so the state layout, which was null until now, gets its state.
        setNewData(mInfo)
    }

    fun setIsReal(isReal: Boolean) {
        this.isReal = isReal
        arguments?.putBoolean("key_1", isReal)
        mAdapter.setIsReal(isReal)
    }

    fun setNewData(info: ArrayList<ClawDollHomeRoomEntity>?) {
        this.mInfo = info
        // Written back so the list survives recreation; if there is no arguments bundle, nothing
        // is stored.
        arguments?.putParcelableArrayList("data", info)

        // A null or empty list sets state 4, otherwise state 3. This step is skipped while the
        // view is not yet created.
        mClawDollHomeStateFrameRoot?.let {
            if (this.mInfo.isNullOrEmpty()) {
                it.setState(4)
            } else {
                it.setState(3)
            }
        }

        mAdapter.setData(mInfo)
    }

    companion object {
        /**
         * info may be null, in which case the fragment shows state 4 once its view is created.
         */
        fun newInstance(info: ArrayList<ClawDollHomeRoomEntity>?, isReal: Boolean): ClawDollHomePrizeFragment {
            return ClawDollHomePrizeFragment().also {
                val bundle = Bundle()
                bundle.putParcelableArrayList("data", info)
                bundle.putBoolean("key_1", isReal)
                it.arguments = bundle
            }
        }
    }
}
