/*
 * Shows two tabs of records for one room, explosion gifts and treasure chests, each a fragment in
 * a ViewPager2 under a shared pull-to-refresh layout. A pull-to-refresh is passed to the fragment
 * on the current page, and selecting a page tells that fragment to resume loading. The fragments
 * drive the refresh layout back through the SwipeRefreshCallback methods. The fragments getter
 * builds the fragment list lazily, reusing fragments the fragment manager already holds, and both
 * the refresh listener and the page callback index into that list by page position.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.pelnoren.chunk.setModeDisable
import com.pelnoren.party.R

/**
 * 语音聊天室 爆炸礼物与宝箱记录
 */
class VoiceChatRoomPopGiftAndTreasureActivity : BaseActivity(), SwipeRefreshCallback.View, SwipeRefreshCallback.SwipeRefreshAttribute {

    /**
     * Stays 0 when the launching intent has no roomId extra.
     */
    private var roomId = 0
    private val titles = arrayOf(R.string.voice_chat_room_pop_gift_title, R.string.voice_chat_room_pop_treasure_title)
    private var topView: TopView? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var rankTabLayout: MaterialTabLayout? = null
    private var viewPager2: ViewPager2? = null
    private var fragmentList: MutableList<Fragment> = ArrayList()

    override fun receiveParam() {
        roomId = intent?.getIntExtra("roomId", 0) ?: 0
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.voice_chat_room_pop_gift_and_treasure_record_layout)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setModeDisable()
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {
                // Does nothing while the pager is not bound. The position indexes fragmentList,
                // which is filled when the adapter first reads fragments.
                val currentPosition = viewPager2?.currentItem ?: return
                val fragment = fragmentList[currentPosition]
                if (fragment is VoiceChatRoomPopGiftFragment) {
                    fragment.doRefresh()
                } else if (fragment is VoiceChatRoomPopTreasureFragment) {
                    fragment.doRefresh()
                }
            }

            override fun onLoadMore() {
            }
        })

        topView = findViewById(R.id.topView)
        topView?.initCommonTop(R.string.voice_chat_room_gift_record_title)
        topView?.showBottomLine(false)
        rankTabLayout = findViewById(R.id.rankTabLayout)
        viewPager2 = findViewById(R.id.viewPager2)
        viewPager2?.let {
            // A limit of 2 keeps both pages alive, so switching tabs does not recreate them.
            it.offscreenPageLimit = 2
            it.isUserInputEnabled = true
            it.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    // The adapter reads fragments, not fragmentList, so its first call builds the
                    // list.
                    return fragments.size
                }

                override fun createFragment(position: Int): Fragment {
                    return fragments[position]
                }
            }

            it.registerOnPageChangeCallback(mPageChangeCallback)
        }

        rankTabLayout?.let {
            for (i in titles) {
                it.addTab(it.newTab().setText(i))
            }

            // Tabs are added from the same titles array, so tab order matches fragment order: gift
            // first, treasure second.
            viewPager2?.let { pager -> it.attachTabText(pager, titles) }
        }
    }

    override fun initData() {

    }

    /**
     * Returns the list once it is filled. Otherwise it adds the gift fragment and then the
     * treasure fragment, taking an instance already held by supportFragmentManager if there is one
     * (for example after the activity is recreated) and creating a new one for roomId if not.
     * Position 0 is always gift and position 1 is always treasure.
     */
    val fragments: MutableList<Fragment>
        get() {
            if (fragmentList.size > 0) {
                return fragmentList
            }
            fragmentList = ArrayList()
            fragmentList.add(supportFragmentManager.fragments.firstOrNull { it is VoiceChatRoomPopGiftFragment }
                ?: VoiceChatRoomPopGiftFragment.newInstance(roomId))
            fragmentList.add(supportFragmentManager.fragments.firstOrNull { it is VoiceChatRoomPopTreasureFragment }
                ?: VoiceChatRoomPopTreasureFragment.newInstance(roomId))
            return fragmentList
        }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the page callback registered in initViews.
        viewPager2?.unregisterOnPageChangeCallback(mPageChangeCallback)
    }

    private val mPageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Relies on fragmentList having been filled through the adapter before any page is
            // selected.
            val fragment = fragmentList[position]
            if (fragment is VoiceChatRoomPopGiftFragment) {
                fragment.resumeLoading()
            } else if (fragment is VoiceChatRoomPopTreasureFragment) {
                fragment.resumeLoading()
            }
        }
    }

    override fun onReceivedRefresh() {
        // Called by the fragments to show the refresh indicator.
        swipeRefreshLayout?.let { it.setRefreshing(true) }
    }

    override fun onReceivedLoadFinish(canRefresh: Boolean, canLoadMore: Boolean) {
        // Ends the current refresh or load, then sets which gestures stay available for the page
        // that reported.
        swipeRefreshLayout?.let {
            it.loadFinish()
            it.setCanRefresh(canRefresh)
            it.setCanLoadMore(canLoadMore)
        }
    }

    override fun enableRefresh(canRefresh: Boolean) {
        swipeRefreshLayout?.let { it.setCanRefresh(canRefresh) }
    }

    override fun enableLoadMore(canLoadMore: Boolean) {
        swipeRefreshLayout?.let { it.setCanLoadMore(canLoadMore) }
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity, roomId: Int) {
            // Passes roomId as an int extra, which receiveParam reads back with a default of 0.
            val intent = Intent(activity, VoiceChatRoomPopGiftAndTreasureActivity::class.java)
            intent.putExtra("roomId", roomId)
            activity.startActivity(intent)
        }
    }
}
