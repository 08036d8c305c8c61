/*
 * Runs a five-page ranking screen. A ViewPager2 is fed by the inner FragmentStateAdapter, and a
 * tab strip is labelled from titles. Each page change goes through switchTab, which sets the root
 * background from images, or from a gender-based drawable on the last page. The fashion fragment
 * reports back through changeGender and showFashionEmptyPage. Page fragments call showLoading to
 * drive one shared swipe-refresh layout.
 */
package com.pelnoren.chunk.controller.activity.users.rank

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.users.rank.user.RankConfig
import com.pelnoren.chunk.controller.activity.users.rank.user.RankFashionFragment
import com.pelnoren.chunk.controller.activity.users.rank.user.RankNormalFragment
import com.pelnoren.party.R

class UserRankingActivityV2 : BaseActivity(), RankFashionFragment.RankFashionFragmentListener {
    /**
     * Five labels in page order, so titles[4] labels the fashion page at position 4.
     */
    private val titles =
        arrayOf(R.string.rank_contribute, R.string.rank_charm, R.string.rank_couple, R.string.rank_family_title, R.string.dress_rank_fashion)
    /**
     * Holds four backgrounds for positions 0 to 3; switchTab handles position 4 before it would
     * index this array.
     */
    private val images: IntArray by lazy {
        intArrayOf(
            R.drawable.public_ranking_bg_contribute, R.drawable.public_ranking_bg_charm, R.drawable.public_ranking_bg_cp,
            R.drawable.public_ranking_bg_family
        )
    }
    private var rootView: View? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var viewPager2: ViewPager2? = null
    private var fashionRootView: View? = null
    private var mRankTab: MaterialTabLayout? = null
    /**
     * Starts at 1; only the value 2 selects the girl background, and every other value gets the
     * boy one.
     */
    private var mGender = 1

    /**
     * 排行榜分页
     */
    private var mFragments = listOf<Fragment>()
    /**
     * Built once and cached; the adapter stores each instance it creates in its position. The order
     * must match titles and the position checks in switchTab.
     */
    internal fun getMFragments(): List<Fragment> {
        if (mFragments.isNotEmpty()) {
            return mFragments
        }

        // The listener is set here so the fashion fragment's gender and empty-page callbacks reach
        // this activity.
        val fashionFragment = RankFashionFragment()
        fashionFragment.setListener(this)
        mFragments =
            mutableListOf<Fragment>(
                RankNormalFragment.newInstance(0)
                , RankNormalFragment.newInstance(1)
                , RankNormalFragment.newInstance(2)
                , RankNormalFragment.newInstance(3)
                , fashionFragment
            )
        return mFragments
    }

    /**
     * ViewPager适配器
     */
    internal inner class ViewPagerAdapter : FragmentStateAdapter(this@UserRankingActivityV2) {
        override fun getItemCount(): Int {
            // Sized from the cached list, so the pager shows five pages.
            return getMFragments().size
        }

        override fun createFragment(position: Int): Fragment {
            // A new fashion fragment is built instead of the cached one, so the listener must be
            // attached again to each new instance.
            val fragment = if (position == 4) {
                RankFashionFragment().apply { setListener(this@UserRankingActivityV2) }
            } else {
                RankNormalFragment.newInstance(position)
            }
            (getMFragments() as? MutableList<Fragment>)?.set(position, fragment)
            return fragment
        }
    }

    override fun initData() {

    }

    override fun receiveParam() {
    }

    override fun initViews() {
        // The translucent bar lets content draw under the status bar, which is why the back button
        // is pushed down below.
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.user_ranking_layout)

        rootView = findViewById<View>(R.id.rootView)
        swipeRefreshLayout = findViewById<SwipeRefreshSmartMoreLayout>(R.id.swipeRefreshLayout)
        viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        fashionRootView = findViewById<View>(R.id.fashionRootView)
        mRankTab = findViewById<MaterialTabLayout>(R.id.mRankTab)

        val imgBack = findViewById<View>(R.id.imgBack)
        imgBack.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // A click with no view is ignored.
                if (v == null) return
                onBackPressed()
            }

        })

        // Adds the status bar height as a top margin so the back button sits below the bar.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)
            val lp =
                imgBack.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(0, statusBarHeight, 0, 0)
            imgBack.layoutParams = lp
        }

        // The pager gets its adapter before the tab layout is attached to it.
        initViewPager()
        initTabLayout()
    }

    private fun initTabLayout() {
        mRankTab?.let { rankTab ->
            for (index in 0 until titles.size) {
                rankTab.addTab(rankTab.newTab().setText(titles[index]))
            }
            viewPager2?.let { pager ->
                rankTab.attachTabText(pager, titles)
            }
        }
    }

    private fun initViewPager() {
        viewPager2?.let { pager ->
            pager.offscreenPageLimit = 2
            pager.adapter = ViewPagerAdapter()
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    switchTab(position)
                }
            })
        }
    }

    private fun switchTab(position: Int) {
        // The empty-page overlay is hidden on every page change; the fashion fragment can show it
        // again through showFashionEmptyPage.
        fashionRootView?.visibility = View.GONE

        if (position == 4) {
            // Uses the last gender reported by changeGender.
            showFashionBgView(mGender)
        } else {
            rootView?.setBackgroundResource(images[position])
        }
    }

    /**
     * 显示热门模式不同颜色背景
     * @param gender
     */
    private fun showFashionBgView(gender: Int) {
        if (gender == 2) {
            rootView?.setBackgroundResource(R.drawable.avatar_fuzzy_background_girl)
        } else {
            rootView?.setBackgroundResource(R.drawable.avatar_fuzzy_background_boy)
        }
    }

    /**
     * 修改性别
     * 1为男，2为女
     */
    override fun changeGender(gender: Int) {
        mGender = gender

        // The background is repainted only while the fashion page is showing. Otherwise the stored
        // mGender is used the next time switchTab reaches position 4.
        val currentItem = viewPager2?.currentItem
        currentItem?.let {
            if (it == 4) {
                showFashionBgView(gender)
            }
        }
    }

    override fun showFashionEmptyPage() {
        fashionRootView?.visibility = View.VISIBLE
    }

    /**
     * 显示刷新
     * @param isShow 是否显示刷新
     * @param pageType 排行榜类型
     * @param isWeeklyRank 是否周榜
     * @param isAlwaysCancel 是否无条件取消刷新
     */
    fun showLoading(
        isShow: Boolean,
        @RankConfig.RankTypeRef pageType: Int,
        isWeeklyRank: Boolean,
        isAlwaysCancel: Boolean
    ) {
        if (isShow) {
            swipeRefreshLayout?.isRefreshing = true
            // The tag remembers whether the running refresh is for the weekly rank.
            swipeRefreshLayout?.tag = isWeeklyRank
        } else {
            val refreshWeeklyRank = swipeRefreshLayout?.tag

            val currentItem = viewPager2?.currentItem
            // Because && binds tighter than ||, isAlwaysCancel alone stops the spinner. Otherwise
            // the spinner stops only when pageType equals the current position and the weekly flag
            // matches. For example, if a refresh starts on page 1 with weekly true, a stop for
            // page 1 with weekly false leaves it spinning.
            if (currentItem != null && currentItem == pageType && refreshWeeklyRank == isWeeklyRank || isAlwaysCancel) {
                swipeRefreshLayout?.isRefreshing = false
            }
        }
    }
}
