/*
 * Hosts the shark game's four tabs (home, room, rank, record) in a ViewPager2 inside a
 * pull-to-refresh layout. Tab clicks and the child listener only change the pager's current item;
 * the page callback then moves the selected tab look and calls updateCurFragment. The
 * fragment-attach listener records each page fragment by tab position, and updateCurFragment wires
 * the child listener to whichever recorded fragment sits at the current item. Pull-to-refresh asks
 * that fragment to refresh, and the fragment reports its loading state back to the spinner.
 */
package com.pelnoren.chunk.controller.activity.voicechat.sharkbite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.home.SharkBiteHomeHomeFragment
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.SharkBiteHomeRankFragment
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.record.SharkBiteHomeRecordFragment
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.room.SharkBiteHomeRoomFragment
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R

/**
 * Acts as the view of the shark home MVP contract and receives the entry source through
 * onReceivedHomePageSource.
 */
class SharkBiteHomeActivity : BaseMVPFrameActivity<SharkBiteHomeContract.IPresenter, SharkBiteHomeContract.IModel>(), SharkBiteHomeContract.IView {
    private val sharkBiteHomeActivity_srsml_root: SwipeRefreshSmartMoreLayout by lazy { findViewById(R.id.sharkBiteHomeActivity_srsml_root) }
    private val sharkBiteHomeActivity_vp_content: ViewPager2 by lazy { findViewById(R.id.sharkBiteHomeActivity_vp_content) }
    private val sharkBiteHomeActivity_iv_close: ImageView by lazy { findViewById(R.id.sharkBiteHomeActivity_iv_close) }
    private val sharkBiteHomeActivity_v_tabBg: View by lazy { findViewById(R.id.sharkBiteHomeActivity_v_tabBg) }
    private val sharkBiteHomeActivity_v_homeTabClick: View by lazy { findViewById(R.id.sharkBiteHomeActivity_v_homeTabClick) }
    private val sharkBiteHomeActivity_v_roomTabClick: View by lazy { findViewById(R.id.sharkBiteHomeActivity_v_roomTabClick) }
    private val sharkBiteHomeActivity_v_rankTabClick: View by lazy { findViewById(R.id.sharkBiteHomeActivity_v_rankTabClick) }
    private val sharkBiteHomeActivity_v_recordTabClick: View by lazy { findViewById(R.id.sharkBiteHomeActivity_v_recordTabClick) }

    companion object {
        /**
         * 打开鲨鱼游戏主页
         * @param source 入口来源
         */
        @JvmStatic
        fun open(context: Context, source: String?) {
            val intent = Intent(context, SharkBiteHomeActivity::class.java)
            // The source is stored under the key "source" and may be null.
            intent.putExtra("source", source)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Positions are derived once when the activity is constructed: home 0, room 1, rank 2, record
     * 3.
     */
    var TAB_POSITION_HOME = 0
    private val TAB_POSITION_ROOM = TAB_POSITION_HOME + 1
    private val TAB_POSITION_RANK = TAB_POSITION_ROOM + 1
    private val TAB_POSITION_RECORD = TAB_POSITION_RANK + 1
    /**
     * TAB_COUNT is 4. It is the adapter's item count and the offscreen limit, and it also marks an
     * unknown fragment in the attach listener.
     */
    private val TAB_COUNT = TAB_POSITION_RECORD + 1
    /**
     * Assigned in initViews. Once sorted, index i holds the holder whose tabPosition is i.
     */
    private lateinit var _tabHolders: Array<SharkBiteHomeTabHolder>
    /**
     * Keyed by tab position. Each key holds the most recently attached fragment for that tab.
     */
    private val _attachedFragments: SparseArray<SharkBiteHomePageChild> by lazy { SparseArray() }
    /**
     * The fragment that currently holds _childFragmentListener. It stays null until the fragment
     * for the current page has attached.
     */
    private var _curFragment: SharkBiteHomePageChild? = null
    /**
     * Null until the first onPageSelected, so the first selection never unselects anything.
     */
    private var _selectedTabHolder: SharkBiteHomeTabHolder? = null

    /** 进入游戏的入口 */
    private var _homePageSource: String? = null

    private val _fragmentAttachListener: FragmentOnAttachListener by lazy {
        object : FragmentOnAttachListener {
            override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
                if (fragment is SharkBiteHomePageChild) {
                    // Any child type not listed maps to TAB_COUNT and is ignored.
                    val position = when (fragment) {
                        is SharkBiteHomeHomeFragment -> TAB_POSITION_HOME
                        is SharkBiteHomeRoomFragment -> TAB_POSITION_ROOM
                        is SharkBiteHomeRankFragment -> TAB_POSITION_RANK
                        is SharkBiteHomeRecordFragment -> TAB_POSITION_RECORD
                        else -> TAB_COUNT
                    }
                    if (position != TAB_COUNT) {
                        // If a position already has a fragment, for example after the fragment
                        // manager recreates pages, the old instance loses the listener. Without
                        // this, a stale fragment could still drive the spinner or switch tabs.
                        _attachedFragments[position]?.setChildFragmentListener(null)
                        // SparseArray.append replaces the value when the key already exists.
                        _attachedFragments.append(position, fragment)
                        // The fragment may attach after its page was selected, so the current
                        // fragment is re-evaluated here too.
                        updateCurFragment()
                    }
                }
            }
        }
    }
    private val _childFragmentListener: SharkBiteHomePageChild.SharkBiteHomePageFragmentListener by lazy {
        object : SharkBiteHomePageChild.SharkBiteHomePageFragmentListener {
            override fun onLoadingStateChanged(isLoading: Boolean) {
                // The child's loading state directly shows or hides the refresh spinner.
                sharkBiteHomeActivity_srsml_root.setRefreshing(isLoading)
            }

            override fun onSharkBiteRecordsClicked() {
                // Jumps without animation. onPageSelected then updates the tab highlight and the
                // current fragment.
                sharkBiteHomeActivity_vp_content.setCurrentItem(TAB_POSITION_RECORD, false)
            }
        }
    }
    private val _refreshListener: SwipeRefreshSmartMoreLayout.OnRefreshListener by lazy {
        object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {
                // Does nothing while no fragment is current.
                _curFragment?.refresh()
            }
            override fun onLoadMore() {
            }
        }
    }
    private val _onPageChangeCallback: ViewPager2.OnPageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Skips reselecting the tab that is already highlighted.
                if (_selectedTabHolder?.tabPosition == position) {
                    return
                }
                _selectedTabHolder?.refreshSelected(false)
                // Depends on _tabHolders being sorted by tabPosition, so the pager position can be
                // used as the array index.
                val selectedHolder = _tabHolders[position]
                selectedHolder.refreshSelected(true)
                _selectedTabHolder = selectedHolder
                updateCurFragment()
            }
        }
    }
    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Each tab only moves the pager if it is not already there. The page callback does
                // the rest.
                when (v) {
                    sharkBiteHomeActivity_iv_close -> finish()
                    sharkBiteHomeActivity_v_homeTabClick -> {
                        if (sharkBiteHomeActivity_vp_content.currentItem != TAB_POSITION_HOME) {
                            sharkBiteHomeActivity_vp_content.setCurrentItem(TAB_POSITION_HOME, false)
                        }
                    }
                    sharkBiteHomeActivity_v_roomTabClick -> {
                        if (sharkBiteHomeActivity_vp_content.currentItem != TAB_POSITION_ROOM) {
                            sharkBiteHomeActivity_vp_content.setCurrentItem(TAB_POSITION_ROOM, false)
                        }
                    }
                    sharkBiteHomeActivity_v_rankTabClick -> {
                        if (sharkBiteHomeActivity_vp_content.currentItem != TAB_POSITION_RANK) {
                            sharkBiteHomeActivity_vp_content.setCurrentItem(TAB_POSITION_RANK, false)
                        }
                    }
                    sharkBiteHomeActivity_v_recordTabClick -> {
                        if (sharkBiteHomeActivity_vp_content.currentItem != TAB_POSITION_RECORD) {
                            sharkBiteHomeActivity_vp_content.setCurrentItem(TAB_POSITION_RECORD, false)
                        }
                    }
                }
            }
        }
    }

    override fun providePresenter(): SharkBiteHomeContract.IPresenter {
        // Returns a new presenter instance each time it is called.
        return SharkBiteHomePresenter()
    }

    override fun provideModel(): SharkBiteHomeContract.IModel {
        return SharkBiteHomeModel()
    }

    override fun onInitFuture() {
        supportStatusBar(false)
    }

    override fun initViews() {
        setContentView(R.layout.activity_shark_bite_home_layout)
        supportTitleView(findViewById(R.id.sharkBiteHomeActivity_cl_content), true)
        // Only the home holder gets true as its last argument, matching the home page that the
        // pager starts on.
        _tabHolders = arrayOf(
            SharkBiteHomeTabHolder(
                TAB_POSITION_HOME,
                findViewById(R.id.sharkBiteHomeActivity_tv_home),
                findViewById(R.id.sharkBiteHomeActivity_iv_home),
                "shark_bite_tab_icn_home.webp",
                "shark_bite_tab_icn_home_54.webp",
                true
            ), SharkBiteHomeTabHolder(
                TAB_POSITION_ROOM,
                findViewById(R.id.sharkBiteHomeActivity_tv_room),
                findViewById(R.id.sharkBiteHomeActivity_iv_room),
                "shark_bite_tab_icn_roomlist.webp",
                "shark_bite_tab_icn_roomlist_54.webp",
                false
            ), SharkBiteHomeTabHolder(
                TAB_POSITION_RANK,
                findViewById(R.id.sharkBiteHomeActivity_tv_rank),
                findViewById(R.id.sharkBiteHomeActivity_iv_rank),
                "shark_bite_tab_icn_ranking.webp",
                "shark_bite_tab_icn_ranking_54.webp",
                false
            ), SharkBiteHomeTabHolder(
                TAB_POSITION_RECORD,
                findViewById(R.id.sharkBiteHomeActivity_tv_record),
                findViewById(R.id.sharkBiteHomeActivity_iv_record),
                "shark_bite_tab_icn_score.webp",
                "shark_bite_tab_icn_score_54.webp",
                false
            )
        )
        // Guarantees that array index equals tabPosition, whatever order the holders are listed in
        // above.
        _tabHolders.sortBy { it.tabPosition }
        SharkBiteConfig.Resources.displayNineResource(
            "shark_bite_tab_img_bg.9.png",
            sharkBiteHomeActivity_v_tabBg,
            false
        )
        // Registered before the adapter is set, so no page fragment can attach without being
        // recorded.
        supportFragmentManager.addFragmentOnAttachListener(_fragmentAttachListener)
        // A limit of 4 keeps every page alive, so all four fragments are created and stay in
        // _attachedFragments.
        sharkBiteHomeActivity_vp_content.offscreenPageLimit = TAB_COUNT
        sharkBiteHomeActivity_vp_content.registerOnPageChangeCallback(_onPageChangeCallback)
        sharkBiteHomeActivity_vp_content.adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                return TAB_COUNT
            }

            override fun createFragment(position: Int): Fragment {
                // Only the home fragment receives arguments. It gets an empty source if
                // onReceivedHomePageSource has not run yet.
                return if (position == TAB_POSITION_HOME) {
                    SharkBiteHomeHomeFragment().apply {
                        arguments = Bundle().apply {
                            putString("source", _homePageSource ?: "")
                        }
                    }
                } else if (position == TAB_POSITION_RANK) {
                    SharkBiteHomeRankFragment()
                } else if (position == TAB_POSITION_RECORD) {
                    SharkBiteHomeRecordFragment()
                } else {
                    // Position 1 and any unexpected position produce a room fragment.
                    SharkBiteHomeRoomFragment()
                }
            }
        }
        sharkBiteHomeActivity_srsml_root.setOnRefreshListener(_refreshListener)
        sharkBiteHomeActivity_iv_close.setOnClickListener(_clickListener)
        sharkBiteHomeActivity_v_homeTabClick.setOnClickListener(_clickListener)
        sharkBiteHomeActivity_v_roomTabClick.setOnClickListener(_clickListener)
        sharkBiteHomeActivity_v_rankTabClick.setOnClickListener(_clickListener)
        sharkBiteHomeActivity_v_recordTabClick.setOnClickListener(_clickListener)
        sharkBiteHomeActivity_vp_content.currentItem = TAB_POSITION_HOME
    }

    override fun initData() {
    }

    private fun updateCurFragment() {
        // Called from both the page callback and the attach listener, because either the page
        // change or the fragment's attach can happen first.
        val curFragmentPosition = sharkBiteHomeActivity_vp_content.currentItem
        val curFragment = _attachedFragments[curFragmentPosition]
        // This is a reference comparison, so nothing changes when the same instance is already
        // current.
        if (curFragment !== _curFragment) {
            // The listener is always held by at most one fragment, so background pages cannot
            // toggle the spinner.
            _curFragment?.setChildFragmentListener(null)
            curFragment?.setChildFragmentListener(_childFragmentListener)
            _curFragment = curFragment
            // Pull-to-refresh is enabled only on room (1) and record (3). For example, moving to
            // rank (2) disables it and moving to record re-enables it.
            sharkBiteHomeActivity_srsml_root.setCanRefresh(curFragmentPosition == TAB_POSITION_ROOM || curFragmentPosition == TAB_POSITION_RECORD)
        }
    }

    override fun onReceivedHomePageSource(source: String) {
        // Kept so that a home fragment created later by the adapter gets this source.
        _homePageSource = source
        (_attachedFragments[TAB_POSITION_HOME] as? SharkBiteHomeHomeFragment)?.let { lastFragment ->
            lastFragment.arguments = Bundle().apply {
                putString("source", source)
            }
        }
    }
}
