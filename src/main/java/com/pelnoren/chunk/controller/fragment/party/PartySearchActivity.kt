/*
 * Hosts a party search screen: initViews sets the status bar and layout, places a
 * SearchPartyFragment into the frame, and hands any non-blank search bar input to that fragment.
 * The swipe-refresh layout is driven from outside through the three ISwipeRefreshListener methods.
 * The keyboard is hidden on every resume and on taps on the root layout.
 */
package com.pelnoren.chunk.controller.fragment.party

import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.search.HomeSearchContract
import com.pelnoren.chunk.controller.fragment.search.SearchPartyFragment
import com.pelnoren.party.R

class PartySearchActivity : BaseActivity(), HomeSearchContract.ISwipeRefreshListener {
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var searchBarView: DesignV100SearchBarView? = null
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        // setContentView has to come before the findViewById calls below, or they return null.
        setContentView(R.layout.party_search_list)
        val fragment = SearchPartyFragment()
        searchBarView = findViewById(R.id.searchBarView)
        val rootView = findViewById<ConstraintLayout>(R.id.rootView)
        rootView?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                hideInput()
            }
        })
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        searchBarView?.setOnRightOperateClickListener { inputText, isFromButton ->
            if (inputText.trim().isNotEmpty()) {
                searchBarView?.hideKeyboard()
                fragment.search(inputText)
            }
        }
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.frameLayout, fragment)
        // commitNow attaches the fragment synchronously, so it is in place before initViews
        // returns.
        transaction.commitNow()
    }

    override fun initData() {

    }

    override fun hideSwipeRefresh() {
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showSwipeRefresh() {
        swipeRefreshLayout?.isRefreshing = true
    }

    /**
     * Sets whether pull-to-refresh is allowed, apart from the current refreshing state.
     */
    override fun setLoadingSwipeable(enable: Boolean) {
        swipeRefreshLayout?.setCanRefresh(enable)
    }

    override fun receiveParam() {

    }

    override fun onResume() {
        super.onResume()
        hideInput()
    }

    fun hideInput() {
        searchBarView?.hideKeyboard()
        val window = window
        // Besides closing the keyboard now, the soft-input mode keeps it hidden when the window
        // gains focus and pans content instead of resizing it.
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }
}
