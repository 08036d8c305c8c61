/*
 * Runs the chorus home screen: a collapsing app bar holding a looping carousel of featured chorus
 * posts, above a tabbed pager of list fragments that the presenter supplies. initViews builds the
 * views and wires their listeners. initData then listens for fragment results, through which the
 * child pages turn the pull-to-refresh spinner on and off. The first show-loading signal also
 * requests the carousel data unless an earlier request succeeded, and the reply arrives in
 * onChorusStarListSuccess or onChorusListFailed. Carousel playback is stopped when the app bar
 * fully collapses, when an item is clicked, when a track completes and when
 * onReceivedStopPlayInstructions is called.
 */
package com.pelnoren.chunk.controller.activity.chorus

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.app.widget.start.banner.IndicatorView
import com.pelnoren.chunk.controller.adapter.mood.chorus.ChorusStarAdapter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.party.R

import kotlin.math.abs

/**
 * 合唱板块首页
 */
class ChorusHomeActivity : BaseMVPFrameActivity<ChorusStarContract.IPresenter, ChorusStarContract.IModel>(), ChorusStarContract.IView {
    private var mChorusViewPager: ViewPager2? = null
    private var mChorusHomeTopView: TopView? = null
    private var mTabLayout: MaterialTabLayout? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var moodChorusAppBar: AppBarLayout? = null

    /** 推荐合唱-大咖区域  ----------------------------------- start */
    private var starPager: ViewPager2? = null
    private var starIndicator: IndicatorView? = null
    private var llStar: LinearLayout? = null
    /**
     * Set only by onChorusStarListSuccess; while it is false, every show-loading signal requests
     * the carousel again, so a failed request is retried on the next refresh.
     */
    private var starAreaIsRequestSucceed = false
    /**
     * Lazy, so the listeners are attached on first use and can reach mPresenter; every click calls
     * stopLastPlay before the presenter opens the chorus or the detail.
     */
    private val mAdapter: ChorusStarAdapter by lazy {
        ChorusStarAdapter().apply {
            mOnMediaPlayState = object : ChorusStarAdapter.OnMediaPlayState {
                override fun onPlaying(position: Int) {
                }

                override fun onPlayComplete(position: Int) {
                    stopLastPlay()
                }
            }
            mOnViewClickListener = object : ChorusStarAdapter.OnViewClickListener {
                override fun onChorusClick(moodInfo: BaseMoodInfo, position: Int) {
                    stopLastPlay()
                    mPresenter.startChorus(moodInfo)
                }

                override fun onDetailClick(moodInfo: BaseMoodInfo, position: Int) {
                    stopLastPlay()
                    mPresenter.openMoodDetail(moodInfo)
                }
            }
        }
    }

    /** 推荐合唱-大咖区域  ----------------------------------- end */

    override fun providePresenter(): ChorusStarPresenter? {
        return ChorusStarPresenter()
    }

    override fun provideModel(): ChorusStarModel? {
        return ChorusStarModel()
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true)
        setContentView(R.layout.activity_chorus_home)

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        mChorusViewPager = findViewById(R.id.mChorusViewPager)
        mChorusHomeTopView = findViewById(R.id.mChorusHomeTopView)
        mTabLayout = findViewById(R.id.mTabLayout)
        //大咖区域
        starPager = findViewById(R.id.viewpager2)
        starIndicator = findViewById(R.id.starIndicator)
        llStar = findViewById(R.id.llStar)
        moodChorusAppBar = findViewById(R.id.moodChorusAppBar)

        mChorusHomeTopView?.initCommonTop(R.string.chorus_home_title)
        mChorusHomeTopView?.setRightImageDrawable(ContextCompat.getDrawable(this@ChorusHomeActivity, R.drawable.mood_search))
        mChorusHomeTopView?.getRightImg()?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                mPresenter.openSearch()
            }
        })

        // Once the absolute offset reaches the full scroll range the carousel is off screen. For
        // example, with a range of 600 px, an offset of -600 stops playback.
        moodChorusAppBar?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            //verticalOffset 垂直偏移量，appBarLayout view被列表内容顶起来向上滑动
            if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                stopLastPlay()
            }
        })

        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            override fun onRefresh() {
                // The current tab's type is used as the fragment-result key, so only the page that
                // listens on that key reloads; an index with no type falls back to an empty key.
                val i = mChorusViewPager?.currentItem ?: 0
                val type = mPresenter.getTypes().getOrNull(i) ?: ""
                supportFragmentManager.setFragmentResult(type, Bundle())
            }

            override fun onLoadMore() {
            }
        })

        initViewPager()
        initStarView()
    }

    private fun initViewPager() {
        // Keeps two pages on each side of the current tab alive, so nearby tabs keep their state
        // while the user swipes.
        mChorusViewPager?.offscreenPageLimit = 2
        mChorusViewPager?.isUserInputEnabled = true
        // Size and items come from separate getFragments calls, so the presenter must return the
        // same list, in the same order, every time.
        mChorusViewPager?.adapter = object : FragmentStateAdapter(this@ChorusHomeActivity) {
            override fun getItemCount(): Int {
                return mPresenter.getFragments().size
            }

            override fun createFragment(position: Int): Fragment {
                return mPresenter.getFragments()[position]
            }
        }

        // Tabs are added in title order and then bound to the pager, so each title must match the
        // fragment at the same index.
        val titles = mPresenter.getTitles()
        mTabLayout?.apply {
            for (i in titles.indices) {
                val tab = newTab().setText(titles[i])
                addTab(tab)
            }
            mChorusViewPager?.let {
                attachTabText(it, titles)
            }
        }
    }

    /**
     * Computes the side padding that centres a 200dp item: half of the screen width left over. For
     * example, if 200dp is 600 px on a 1080 px screen, each side gets (1080 - 600) / 2 = 240 px.
     */
    private fun getPaddingWidth(): Int {
        val itemWidth = 200f //item的宽度
        val paddingWidth = (Resources.getSystem().displayMetrics.widthPixels - DipPxConversion.dip2px(itemWidth)) / 2
        return paddingWidth.toInt()
    }

    private var mCompositePageTransformer: CompositePageTransformer? = null
    private fun initStarView() {
        starIndicator?.apply {
            setIndicatorRatio(1.5f)
            setIndicatorRadius(2f)
            setIndicatorSpacing(1f)
            setIndicatorSelectedRatio(3f)
            setIndicatorSelectedRadius(2f)
            setIndicatorStyle(4)
            setIndicatorColor(ContextCompat.getColor(context, R.color.yc_20b))
            setIndicatorSelectorColor(ContextCompat.getColor(context, R.color.color_ff583c))
        }
        mCompositePageTransformer = CompositePageTransformer()
        starPager?.apply {
            // ViewPager2 keeps its RecyclerView as its first child. Padding it with clipToPadding
            // off lets the neighbouring items show at both sides of the centred one.
            val recyclerView: RecyclerView = getChildAt(0) as RecyclerView
            recyclerView.apply {
                overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                val paddingWidth = getPaddingWidth()
                setPadding(paddingWidth, 0, paddingWidth, 0)
                clipToPadding = false
                isNestedScrollingEnabled = false
            }

            offscreenPageLimit = 2
            // The composite is installed first and OverlapPageTransformer added to it next; it is
            // the only transformer added here.
            setPageTransformer(mCompositePageTransformer)

            val transformer = OverlapPageTransformer()
            mCompositePageTransformer?.addTransformer(transformer)

            adapter = mAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // The last index passed to updatePlayingMood, with -1 meaning none. onPageSelected
                // therefore starts playback only for the first selection, and later changes are
                // handled when scrolling settles.
                var position = -1
                override fun onPageSelected(position: Int) {
                    if (this.position == -1) {
                        this.position = position
                        mAdapter.updatePlayingMood(position)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        val currentItem = currentItem
                        // Makes the carousel loop, with the first real item at index 1 (the index
                        // set after setData). With itemCount 5, settling on 0 jumps to 3, settling
                        // on 4 jumps to 1, and 1 to 3 stay where they are.
                        val currentPosition = when {
                            currentItem == 0 -> {
                                mAdapter.itemCount - 2
                            }
                            mAdapter.itemCount == currentItem + 1 -> {
                                1
                            }
                            else -> {
                                currentItem
                            }
                        }
                        if (currentPosition != currentItem) {
                            setCurrentItem(currentPosition, false)
                            // The jump is made without animation, so the overlap transform is
                            // requested again after the next layout pass to match the new page
                            // positions.
                            post { requestTransform() }
                        }
                        // Playback changes only when the settled index differs from the one
                        // already playing.
                        if (position != currentPosition) {
                            position = currentPosition
                            mAdapter.updatePlayingMood(currentPosition)
                        }
                    }
                    starIndicator?.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Shifted down by one because carousel index 1 is the indicator's first dot.
                    starIndicator?.onPageScrolled(position - 1, positionOffset, positionOffsetPixels)
                }
            })
        }
    }

    /**
     * An IllegalStateException from the adapter's stopPlay is ignored, so the click, scroll and
     * completion paths that call this still go on.
     */
    internal fun stopLastPlay() {
        try {
            mAdapter.stopPlay()
        } catch (e: IllegalStateException) {
        }
    }

    override fun initData() {
        // Child pages post under SHOW_LOADING with "isShow" and "pageType". Showing the spinner
        // stores the sender's type in the layout's tag; hiding it is checked against that tag and
        // the current tab.
        supportFragmentManager.setFragmentResultListener(SHOW_LOADING, this) { requestKey, result ->
            when (requestKey) {
                SHOW_LOADING -> {
                    val isShow = result.getBoolean("isShow")
                    val pageType = result.getString("pageType")
                    if (isShow) {
                        swipeRefreshLayout?.isRefreshing = true
                        swipeRefreshLayout?.tag = pageType
                        if (!starAreaIsRequestSucceed) {
                            mPresenter.requestChorusStarList()
                        }
                    } else {
                        val curTag = swipeRefreshLayout?.tag
                        val curType = mPresenter.getTypes().getOrNull(mChorusViewPager?.currentItem ?: 0)
                        // && binds before ||, so the spinner clears if pageType equals the stored
                        // tag or the current tab's type. For example, with tag A and current tab
                        // B, a hide from A or B clears it, but a hide from C does not.
                        if (curTag != null && curTag == pageType || pageType == curType) {
                            swipeRefreshLayout?.isRefreshing = false
                        }
                    }
                }
            }
        }
    }

    /**
     * The success flag is set even for a null list, which leaves the views unchanged. An empty
     * list hides the area. A non-empty list shows it, jumps to index 1 without animation, sizes
     * the indicator to the real count and expands the app bar.
     */
    override fun onChorusStarListSuccess(moodList: List<BaseMoodInfo>?) {
        starAreaIsRequestSucceed = true
        if (moodList != null) {
            if (!CollectionUtils.isEmpty(moodList)) {
                llStar?.visibility = View.VISIBLE
                mAdapter.setData(moodList)
                starPager?.setCurrentItem(1, false)
                starIndicator?.initIndicatorCount(moodList.size)
                moodChorusAppBar?.setExpanded(true)
            } else {
                llStar?.visibility = View.GONE
            }
        }
    }

    /**
     * Collapses the app bar at once and hides the carousel; the success flag stays false, so the
     * next show-loading signal requests it again.
     */
    override fun onChorusListFailed(errCode: Int, errMsg: String?) {
        moodChorusAppBar?.setExpanded(false, false)
        llStar?.visibility = View.GONE
    }

    override fun onReceivedStopPlayInstructions() {
        stopLastPlay()
    }

    companion object {
        const val SHOW_LOADING = "showLoading"

        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, ChorusHomeActivity::class.java)
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
