/*
 * Hosts a two-page room management log in a ViewPager2: an operator-log fragment and a member-log
 * fragment. Both fragments get the same roomId and roomType arguments, read from the launching
 * intent. Two text tabs with indicator images switch the page and show which one is current. The
 * fragments report their refresh state back through a fragment result under "request_key". They
 * report missing management authority through ILogActivityCallback, which switches contentLayout
 * to an empty-state view and locks paging.
 */
package com.pelnoren.chunk.controller.activity.roomsub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.fragment.room.log.RoomManagementLogMemberFragment
import com.pelnoren.chunk.controller.fragment.room.log.RoomManagementLogOperatorFragment
import com.pelnoren.party.R

/**
 * Describe: 房管日志
 */
class RoomManagementLogActivity : BaseActivity(), RoomManagementLogOperatorFragment.ILogActivityCallback {

    private var roomId: String? = null
    private var roomType: String? = null

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var contentLayout: StateFrameLayout? = null

    private var tableRowRoom: BaseTextView? = null
    private var tableRowMember: BaseTextView? = null
    private var tableRowIndicatorRoom: ImageView? = null
    private var tableRowIndicatorMember: ImageView? = null
    private var viewPager: ViewPager2? = null

    /**
     * The values read here are copied into the fragments' argument bundle in initViews, so they
     * must be set before that runs; a missing extra puts null into the bundle.
     */
    override fun receiveParam() {
        roomId = intent?.getStringExtra("roomId")
        roomType = intent?.getStringExtra("roomType")
    }

    override fun initData() {
        // Takes results posted under "request_key" while this activity is at least started; the
        // "result_key" boolean drives the refresh spinner, and a result without that key reads as
        // false, which stops the spinner.
        supportFragmentManager.setFragmentResultListener("request_key", this) { requestKey, result ->
            when (requestKey) {
                "request_key" -> {
                    val refreshing = result.getBoolean("result_key")
                    swipeRefreshSmartMoreLayout?.isRefreshing = refreshing
                }
            }
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.yc_white, true)
        setContentView(R.layout.layout_room_management_log)

        val titleView = findViewById<TopView>(R.id.topView)
        titleView.initCommonTop(R.string.room_management_log)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        contentLayout = findViewById<StateFrameLayout>(R.id.contentLayout)?.apply {
            // Tab clicks only move the pager while contentLayout still reports this same state
            // value.
            setState(3)
        }

        tableRowRoom = findViewById(R.id.tableRowRoom)
        tableRowMember = findViewById(R.id.tableRowMember)
        tableRowIndicatorRoom = findViewById(R.id.tableRowIndicatorRoom)
        tableRowIndicatorMember = findViewById(R.id.tableRowIndicatorMember)
        viewPager = findViewById(R.id.viewPager)

        tableRowRoom?.setOnClickListener(clickListener)
        tableRowMember?.setOnClickListener(clickListener)

        // Both fragments share this one bundle instance as their arguments.
        val bundle = Bundle().apply {
            putString("roomId", roomId)
            putString("roomType", roomType)
        }
        val fragments = arrayOf(
            RoomManagementLogOperatorFragment().apply {
                arguments = bundle
                setAuthorityCallback(this@RoomManagementLogActivity)
            },
            RoomManagementLogMemberFragment().apply {
                arguments = bundle
                setAuthorityCallback(this@RoomManagementLogActivity)
            }
        )
        // The adapter returns the fragments built above by index, so page 0 is the operator log
        // and page 1 the member log, matching the tab branches in clickListener and
        // onPageSelected.
        viewPager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        viewPager?.registerOnPageChangeCallback(onPageChangeCallback)
    }

    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            this@RoomManagementLogActivity.onPageSelected(position)
        }
    }

    /**
     * Recolors both tabs for the selected page: for position 1, tab 0 gets the unselected color
     * and an invisible indicator, while tab 1 gets the selected color and a visible indicator.
     * INVISIBLE keeps the indicator's space so the tabs do not shift, and any index past 1 matches
     * no branch.
     */
    private fun onPageSelected(position: Int) {
        val textSelected = ContextCompat.getColor(this@RoomManagementLogActivity, R.color.color_ff583c)
        val textUnselected = ContextCompat.getColor(this@RoomManagementLogActivity, R.color.yc_50b)
        for (i in 0 until (viewPager?.adapter?.itemCount ?: 0)) {
            when (i) {
                0 -> {
                    tableRowRoom?.setTextColor(if (i == position) textSelected else textUnselected)
                    tableRowIndicatorRoom?.visibility = if (i == position) View.VISIBLE else View.INVISIBLE
                }
                1 -> {
                    tableRowMember?.setTextColor(if (i == position) textSelected else textUnselected)
                    tableRowIndicatorMember?.visibility = if (i == position) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.tableRowRoom -> {
                    // After onNoAuthorityOfManagement sets state 4, this check fails for both tabs
                    // and taps no longer change the page.
                    if (contentLayout?.currentState == 3) {
                        viewPager?.currentItem = 0
                    }
                }
                R.id.tableRowMember -> {
                    if (contentLayout?.currentState == 3) {
                        viewPager?.currentItem = 1
                    }
                }
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Fragments restored by the pager from saved state also need the authority callback.
        when (fragment) {
            is RoomManagementLogOperatorFragment -> fragment.setAuthorityCallback(this)
            is RoomManagementLogMemberFragment -> fragment.setAuthorityCallback(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
            // Removes the page callback registered in initViews.
            viewPager?.unregisterOnPageChangeCallback(onPageChangeCallback)
    }

    /**
     * Called by the log fragments when the user lacks management authority. The empty-state image
     * and message are looked up inside contentLayout. Disabling user input on the pager, together
     * with the state check in clickListener, leaves no way to reach the other page.
     */
    override fun onNoAuthorityOfManagement() {
        contentLayout?.setState(4)
        val emptyImg: ImageView? = contentLayout?.findViewById(R.id.emptyImg)
        val emptyMessage: BaseTextView? = contentLayout?.findViewById(R.id.emptyMessage)
        emptyImg?.setImageResource(R.drawable.public_permission_empty)
        emptyMessage?.setText(R.string.room_management_log_no_authority)
        viewPager?.isUserInputEnabled = false
    }
}
