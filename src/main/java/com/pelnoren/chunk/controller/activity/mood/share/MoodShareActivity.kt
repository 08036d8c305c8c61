/*
 * Hosts two mood lists on a two-page ViewPager2, with tab headers and a pull-to-refresh layout,
 * and relays between the list fragments and the presenter. A fragment asks for data through
 * onRequestData, which routes by type (0 for the chorus list, 1 for the other list) to the
 * presenter. Results come back through the IView callbacks, and each one is handed to the fragment
 * of the matching type. After every request, result or page change, showLoading sets the refresh
 * spinner from the visible page's fragment, so the spinner never shows the state of a hidden page.
 */
package com.pelnoren.chunk.controller.activity.mood.share

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.OnRefreshListenerSimpleImp
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.fragment.mood.share.MoodShareListFragment
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

class MoodShareActivity : BaseMVPFrameActivity<MoodShareContract.IPresenter, MoodShareContract.IMode>(),
    MoodShareContract.IView, MoodShareListFragment.IMoodFragmentListener {

    private var swipeRefreshSmartMoreLayout: SwipeRefreshSmartMoreLayout? = null
    private var topView: TopView? = null
    private var chorusTitleTv: BaseTextView? = null
    private var chorusTitleFlagView: View? = null
    private var otherTitleTv: BaseTextView? = null
    private var otherTitleFlagView: View? = null
    private var viewPage2: ViewPager2? = null
    /**
     * Both fragments are created once and reused by the adapter; after recreation initViews takes
     * the instances the fragment manager restored, so list callbacks always reach the same
     * instances the pager shows.
     */
    private var chorusInviteFragment: MoodShareListFragment = MoodShareListFragment()
    private var otherMoodListFragment: MoodShareListFragment = MoodShareListFragment()
    private var currentIndex = -1
    /**
     * Runs at construction, before any lifecycle callback, so each fragment carries its
     * "mood_list_type" argument before it is attached. That stored argument is what lets initViews
     * match restored fragments back to page 0 and page 1.
     */
    init {
        val argumentsBundle = Bundle()
        argumentsBundle.putInt("mood_list_type", 0)
        chorusInviteFragment.arguments = argumentsBundle
        chorusInviteFragment.setFragmentListener(this)

        val otherArgumentsBundle = Bundle()
        otherArgumentsBundle.putInt("mood_list_type", 1)
        otherMoodListFragment.arguments = otherArgumentsBundle
        otherMoodListFragment.setFragmentListener(this)
    }

    override fun initData() {

    }

    /**
     * Order matters here: setContentView must run before any findViewById. Restored fragments must
     * be swapped into the fields before the adapter is set, so that createFragment hands out those
     * instances.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.design_10b)
        setContentView(R.layout.mood_share_layout)
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout)
        swipeRefreshSmartMoreLayout?.setOnRefreshListener(object : OnRefreshListenerSimpleImp() {
            override fun onRefresh() {
                // Pull-to-refresh reloads only the visible page from offset 0. When the pager is
                // absent, the index becomes -1, no fragment is chosen and nothing is requested.
                val index: Int = viewPage2?.currentItem ?: -1
                when(index) {
                    0 -> chorusInviteFragment
                    1 -> otherMoodListFragment
                    else -> null
                }?.onRequestData(0)
            }
        })
        topView = findViewById(R.id.topView)
        topView?.initCommonTop(R.string.mood_share_list_share)
        topView?.showBottomLine(false)
        topView?.setLayoutBackgroundColor(getColor(R.color.design_10b))
        chorusTitleTv = findViewById(R.id.chorusTitleTv)
        chorusTitleFlagView = findViewById(R.id.chorusTitleFlagView)
        otherTitleTv = findViewById(R.id.otherTitleTv)
        otherTitleFlagView = findViewById(R.id.otherTitleFlagView)
        // A fragment without the argument reads as -1 and matches neither branch, so the instance
        // built in the constructor stays in place. Setting the listener again lets the restored
        // instance call back into this activity.
        supportFragmentManager.fragments.filterIsInstance<MoodShareListFragment>().forEach {
            when (it.arguments?.getInt("mood_list_type", -1)) {
                0 -> {
                    chorusInviteFragment = it
                    it.setFragmentListener(this)
                }
                1 -> {
                    otherMoodListFragment = it
                    it.setFragmentListener(this)
                }
            }
        }
        viewPage2 = findViewById(R.id.viewPage2)
        viewPage2?.apply {
            // createFragment returns the stored instance rather than a new one. Position 0 gives
            // the chorus list and every other position gives the other list, so the page index and
            // the list type always line up.
            adapter = object : FragmentStateAdapter(this@MoodShareActivity) {
                override fun getItemCount(): Int = 2

                override fun createFragment(position: Int): Fragment {
                    return if (position == 0) {
                        chorusInviteFragment
                    } else {
                        otherMoodListFragment
                    }
                }
            }
            // A page change, from a swipe or from a tab click setting currentItem, restyles the
            // tabs and moves the spinner to the new page's loading state.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    currentIndex = position
                    setSubStyle(position)
                    showLoading()
                }
            })
        }
        chorusTitleTv?.setOnClickListener(onBaseClickListener)
        otherTitleTv?.setOnClickListener(onBaseClickListener)
    }

    /**
     * Highlights the selected tab's text and shows its underline flag while dimming the other tab.
     * Any index other than 0 or 1 leaves both tabs unchanged.
     */
    private fun setSubStyle(targetIndex: Int) {
        when(targetIndex) {
            0 -> {
                chorusTitleTv?.setTextColor(ContextCompat.getColor(this, R.color.color_ff583c))
                chorusTitleFlagView?.visibility = View.VISIBLE
                otherTitleTv?.setTextColor(ContextCompat.getColor(this, R.color.yc_50b))
                otherTitleFlagView?.visibility = View.GONE
            }
            1 -> {
                chorusTitleTv?.setTextColor(ContextCompat.getColor(this, R.color.yc_50b))
                chorusTitleFlagView?.visibility = View.GONE
                otherTitleTv?.setTextColor(ContextCompat.getColor(this, R.color.color_ff583c))
                otherTitleFlagView?.visibility = View.VISIBLE
            }
        }
    }

    override fun providePresenter(): MoodShareContract.IPresenter = MoodSharePresenter()

    override fun provideModel(): MoodShareContract.IMode = MoodShareMode()

    /**
     * The spinner is re-synced after each result, but showLoading looks at the visible page. A
     * chorus result that arrives while page 1 is shown therefore leaves the spinner following page
     * 1.
     */
    override fun onChorusListDataSuccess(moodList: List<BaseMoodInfo>?, offset: Long) {
        chorusInviteFragment.onMoodListDataSuccess(moodList, offset)
        showLoading()
    }

    override fun onChorusListDataFailed(errCode: Int, errMsg: String?, offset: Long) {
        chorusInviteFragment.onMoodListDataFailed()
        showLoading()
    }

    override fun onOtherListDataSuccess(moodList: List<BaseMoodInfo>?, offset: Long) {
        otherMoodListFragment.onMoodListDataSuccess(moodList, offset)
        showLoading()
    }

    override fun onOtherListDataFailed(errCode: Int, errMsg: String?, offset: Long) {
        otherMoodListFragment.onMoodListDataFailed()
        showLoading()
    }

    /**
     * The update goes to both fragments whichever page is visible, so a mood listed on both pages
     * is refreshed in each.
     */
    override fun refreshSingleMoodData(
        baseMoodInfo: BaseMoodInfo?,
        feedId: String?,
        moodStatus: Int,
        commentNum: Int,
        giftLong: Long
    ) {
        chorusInviteFragment.refreshSingleMoodData(baseMoodInfo, feedId, moodStatus, commentNum, giftLong)
        otherMoodListFragment.refreshSingleMoodData(baseMoodInfo, feedId, moodStatus, commentNum, giftLong)
    }

    /**
     * The offset and loading flag pass through unchanged. When there is no presenter, nothing is
     * requested and the spinner is not touched. An unknown type sends no request but still
     * re-syncs the spinner.
     */
    override fun onRequestData(type: Int, offset: Long, loading: Boolean) {
        mPresenter?.let {
            when(type) {
                0 -> {
                    it.requestChorusList(offset, loading)
                }
                1 -> {
                    it.requestOtherMoodList(offset, loading)
                }
                else -> {

                }
            }
            showLoading()
        }
    }

    /**
     * The invite is handed to the presenter as is. When there is no presenter it is silently
     * dropped.
     */
    override fun onChorusInvite(moodInfo: BaseMoodInfo) {
        mPresenter?.sendInvite(moodInfo)
    }

    override fun onMoodShare(moodInfo: BaseMoodInfo) {
        mPresenter?.sendShare(moodInfo)
    }

    /**
     * Opening the mood's detail screen is left entirely to the presenter.
     */
    override fun onMoodClick(moodInfo: BaseMoodInfo) {
        mPresenter?.startMoodDetailAc(moodInfo)
    }

    /**
     * This property initializer runs at construction, so the listener already exists when
     * initViews attaches it to the tabs. A click with an unknown view id falls back to page 0.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when(it.id) {
                    R.id.chorusTitleTv -> {
                        viewPage2?.currentItem = 0
                    }
                    R.id.otherTitleTv -> {
                        viewPage2?.currentItem = 1
                    }
                    else -> {
                        viewPage2?.currentItem = 0
                    }
                }
            }
        }
    }

    /**
     * Chooses the fragment from the pager's current item and mirrors its isLoading into the
     * refresh layout. When the pager is null or the index is outside 0 and 1, the spinner keeps
     * its current state.
     */
    private fun showLoading() {
        val fragment: MoodShareListFragment? = when(viewPage2?.currentItem) {
            0 -> chorusInviteFragment
            1 -> otherMoodListFragment
            else -> null
        }
        fragment?.let {
            swipeRefreshSmartMoreLayout?.setRefreshing(it.isLoading())
        }
    }
}
