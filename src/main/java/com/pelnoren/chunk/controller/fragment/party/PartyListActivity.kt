/*
 * Hosts the party list screen: it sets a white status bar, inflates the layout, gives the top bar
 * a search button that opens PartySearchActivity, and embeds a PartyListFragment in the frame
 * layout. A pull-to-refresh layout forwards its refresh gesture to the fragment's swipeRefresh.
 * The IHomeSwipeRefreshListener methods let other code show, hide or disable that spinner.
 * initViews must run first, because it both attaches the fragment and looks up the refresh layout
 * the listener methods act on.
 */
package com.pelnoren.chunk.controller.fragment.party

import android.content.Intent
import android.view.View
import android.view.WindowManager
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener
import com.pelnoren.party.R

class PartyListActivity : BaseActivity(), IHomeSwipeRefreshListener {
    override fun initData() {
    }

    override fun receiveParam() {
    }

    /**
     * Stays null until initViews runs, and also if the layout has no view with that id; every use
     * goes through a safe call, so the listener methods do nothing until then.
     */
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.party_list)
        val topView = findViewById<TopView>(R.id.topView)
        topView?.apply {
            initCommonTop(R.string.party_home_tab_title_party)
            setRightImageDrawable(R.drawable.public_icn_search_80b_48)
            setRightImageVisibility(View.VISIBLE)
            // OnBaseClickListener routes clicks to onBaseClick; the search screen is started with
            // no extras.
            rightLayout?.setOnClickListener(object : OnBaseClickListener(){
                override fun onBaseClick(v: View?) {
                    startActivity(Intent(this@PartyListActivity,PartySearchActivity::class.java))
                }
            })
            showBottomLine(false)
        }
        val beginTransaction = supportFragmentManager.beginTransaction()
        val partyListFragment = PartyListFragment()
        beginTransaction.replace(R.id.frameLayout, partyListFragment)
        // commitNow runs the transaction synchronously, so the fragment is attached before the
        // refresh listener below can call into it.
        beginTransaction.commitNow()

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener{
            override fun onRefresh() {
                partyListFragment.swipeRefresh()
            }

            // Load-more gestures are ignored here; only pull-to-refresh is forwarded to the
            // fragment.
            override fun onLoadMore() {
            }

        })
    }

    override fun hideSwipeRefresh() {
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showSwipeRefresh() {
        swipeRefreshLayout?.isRefreshing = true
    }

    /**
     * Toggles whether the user can start a pull-to-refresh at all.
     */
    override fun setLoadingSwipeable(enable: Boolean) {
        swipeRefreshLayout?.setCanRefresh(enable)
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on each resume: the keyboard stays hidden when the window gains focus, and
        // the window is neither resized nor panned if it does appear.
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }

}
