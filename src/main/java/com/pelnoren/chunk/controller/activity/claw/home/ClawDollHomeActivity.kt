/*
 * Runs the claw-doll home screen as the view half of an MVP pair. initViews finds the views and
 * adds the status-bar offsets and the tab, pager and app-bar listeners, and initData then routes
 * clicks to the presenter and sets up the banner. The presenter reports back through the
 * onClawDollHome* callbacks, which switch the state frame, build the pager and tabs, and show the
 * coin balances. onBannerShow and onBannerHide change the app bar's height and force
 * getScrollHeight to measure it again. The offset listener uses that cached height to blend the
 * toolbar from color_ffab59 to white.
 */
package com.pelnoren.chunk.controller.activity.claw.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.banner.BannerView
import com.pelnoren.chunk.controller.adapter.claw.home.ClawDollBannerAdapter
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.party.R
import java.util.ArrayList
import kotlin.math.abs

class ClawDollHomeActivity :
    BaseMVPFrameActivity<ClawDollHomeContract.IPresenter, ClawDollHomeContract.IModel>(),
    ClawDollHomeContract.IView {

    companion object {

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK only when the context is not an activity, because Android
         * refuses to start an activity from a non-activity context without it.
         */
        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, ClawDollHomeActivity::class.java)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Same as open, but also puts the error code and message into the extras, with a null
         * message stored as an empty string.
         */
        @JvmStatic
        fun openWithErrorHint(context: Context, errno: Int, errMsg: String?) {
            val intent = Intent(context, ClawDollHomeActivity::class.java)
            intent.putExtra("error_number", errno)
            intent.putExtra("error_message", errMsg ?: "")
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    private var fullLoadingLayout: FrameLayout? = null

    private var mClawDollHomeFlRoot: ConstraintLayout? = null
    private var mClawDollHomeAppBarLayout: AppBarLayout? = null
    private var mClawDollHomeBack: LinearLayout? = null
    private var mClawDollHomeBeansLayout: FrameLayout? = null
    private var mClawDollHomeBeans: BaseTextView? = null
    private var mClawDollHomeGoldLayout: FrameLayout? = null
    private var mClawDollHomeGold: BaseTextView? = null
    private var mClawDollHomeStateFrame: StateFrameLayout? = null
    private var mClawDollHomeTLlLayout: LinearLayout? = null
    private var mClawDollHomeViewPager2: ViewPager2? = null
    private var mClawDollHomeBannerView: BannerView? = null
    private var mClawDollHomeTabLayout: MaterialTabLayout? = null
    private var mClawDollHomeToolbar: Toolbar? = null
    private var mClawDollHomeAppBarBg: ImageView? = null
    private var mClawDollHomeTabNav: ConstraintLayout? = null
    private var mClawDollHomeBannerLeftCat: ImageView? = null
    private var mClawDollHomeBannerRightCat: ImageView? = null

    // ----- 4View -----
    private var mClawDollHomeMyPrizeImg: ImageView? = null
    private var mClawDollHomeGameRecordImg: ImageView? = null
    private var mClawDollHomeExpensesRecordImg: ImageView? = null
    private var mClawDollHomeQuestionsImg: ImageView? = null

    /**
     * The two tab labels, in pager order: the first for page 0 and the second for page 1.
     */
    private val titles: Array<Int> = arrayOf(
        R.string.claw_doll_home_virtual_prize,
        R.string.claw_doll_home_real_prize
    )
    // ----- Data -----
    private var mAppBarLayoutExpanded = false
    private var mClawDollBannerAdapter: ClawDollBannerAdapter? = null

    /** 状态栏高度 */
    private val mStatusBarHeightDelegate: Lazy<Int> = lazy { if (StatusBarUtil.isAbleToSetStatusBar()) StatusBarUtil.getStatusBarHeight(this) else 0 }
    /**
     * Read through a lazy delegate, so the status bar height is looked up once. It is 0 when the
     * status bar cannot be set, and then only the fixed dp offsets apply.
     */
    private val mStatusBarHeight: Int
        get() = mStatusBarHeightDelegate.value

    /**
     * False until the first onPageSelected callback arrives. That first callback is swallowed, and
     * only later page changes ask the presenter for data.
     */
    private var mIsFirstSelect = false
    /**
     * App bar height minus toolbar height, set from a posted runnable in getScrollHeight. It stays
     * 0 until that runnable has run.
     */
    private var mTopBgViewHeight = 0
    /**
     * The last absolute offset that was handled, so repeated callbacks with the same offset skip
     * the color work.
     */
    private var mVerticalOffset = 0

    // =============================================================

    override fun initViews() {
        // The status bar is made translucent before the layout is inflated. Because content then
        // draws under it, the toolbar and the views below are pushed down by mStatusBarHeight.
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_claw_doll_home_layout)

        mClawDollHomeFlRoot = findViewById(R.id.mClawDollHomeFlRoot)
        mClawDollHomeAppBarLayout = findViewById(R.id.mClawDollHomeAppBarLayout)
        mClawDollHomeBack = findViewById(R.id.mClawDollHomeBack)
        mClawDollHomeBeansLayout = findViewById(R.id.mClawDollHomeBeansLayout)
        mClawDollHomeBeans = findViewById(R.id.mClawDollHomeBeans)
        mClawDollHomeGoldLayout = findViewById(R.id.mClawDollHomeGoldLayout)
        mClawDollHomeGold = findViewById(R.id.mClawDollHomeGold)
        mClawDollHomeStateFrame = findViewById(R.id.mClawDollHomeStateFrame)
        mClawDollHomeTLlLayout = findViewById(R.id.mClawDollHomeTLlLayout)
        this.mClawDollHomeViewPager2 = findViewById(R.id.mClawDollHomeViewPager2)
        mClawDollHomeBannerView = findViewById(R.id.mClawDollHomeBannerView)
        mClawDollHomeBannerLeftCat = findViewById(R.id.mClawDollHomeBannerLeftCat)
        mClawDollHomeBannerRightCat = findViewById(R.id.mClawDollHomeBannerRightCat)
        mClawDollHomeTabLayout = findViewById(R.id.mClawDollHomeTabLayout)
        mClawDollHomeToolbar = findViewById(R.id.mClawDollHomeToolbar)
        mClawDollHomeAppBarBg = findViewById(R.id.mClawDollHomeAppBarBg)
        mClawDollHomeTabNav = findViewById(R.id.mClawDollHomeTabNav)
        fullLoadingLayout = this.findViewById(R.id.fullLoadingLayout)

        mClawDollHomeMyPrizeImg = this.findViewById(R.id.mClawDollHomeMyPrizeImg)
        mClawDollHomeGameRecordImg = this.findViewById(R.id.mClawDollHomeGameRecordImg)
        mClawDollHomeExpensesRecordImg = this.findViewById(R.id.mClawDollHomeExpensesRecordImg)
        mClawDollHomeQuestionsImg = this.findViewById(R.id.mClawDollHomeQuestionsImg)


        // Both tab views share mOnBaseClickListener, which maps each view id to a pager page.
        findViewById<View>(R.id.mViewTab1).setOnClickListener(mOnBaseClickListener)
        findViewById<View>(R.id.mViewTab2).setOnClickListener(mOnBaseClickListener)

        // Retry only does something when a presenter exists. It forces a request and shows the
        // same state value that onClawDollHomeLoading sets.
        mClawDollHomeStateFrame?.also {
            it.resetOnRetryListener {
                mPresenter?.apply {
                    request(true)
                    it.setState(1)
                }
            }
        }

        (mClawDollHomeTabNav?.layoutParams as CollapsingToolbarLayout.LayoutParams).also {
            // The cast needs the tab nav to sit inside a CollapsingToolbarLayout. The margin is
            // the status bar height plus 48 dp, so with no settable status bar it is just 48 dp.
            it.topMargin = mStatusBarHeight + DipPxConversion.dip2px(48f)
            mClawDollHomeTabNav?.requestLayout()
        }

        (mClawDollHomeAppBarBg?.layoutParams as CoordinatorLayout.LayoutParams).also {
            // The background image uses CoordinatorLayout params. Its margin is 47 dp, one less
            // than the tab nav's, plus the status bar height.
            it.topMargin = mStatusBarHeight + DipPxConversion.dip2px(47f)
            mClawDollHomeAppBarBg?.requestLayout()
        }

        // The toolbar starts out white. The offset listener paints it color_ffab59 on its first
        // change below the 3/4 mark.
        mClawDollHomeToolbar!!.also {
            it.setPadding(0, mStatusBarHeight, 0, 0)
            it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.white))
        }

        // The callback drives refreshes on page changes; see mPageChangeCallback.
        mClawDollHomeViewPager2!!.also {
            it.registerOnPageChangeCallback(mPageChangeCallback)
        }

        mClawDollHomeTabLayout!!.also { it1 ->
            it1.addOnTabSelectedListener(TabSelectedListener(it1))

        }

        // Blends the toolbar color over the last quarter of the scroll range. For example,
        // getScrollHeight 402 gives height 100, a left limit of 300 and a right limit of 100.
        // Offset 250 stays color_ffab59, offset 350 gives fraction 0.5, and offset 450 gives rate
        // 1.5, clamped to white.
        mClawDollHomeAppBarLayout!!.addOnOffsetChangedListener { layout: AppBarLayout?, verticalOffset: Int ->
            val offset = abs(verticalOffset)
            if (mVerticalOffset != offset) {
                mVerticalOffset = offset

                // Integer division truncates here. Before the first measurement the height is 0,
                // so both limits are 0 and any positive offset divides to infinity, which clamps
                // to white.
                val height: Int = getScrollHeight() / 4
                val scrollLimitLeft = (height * 3f).toInt()      // 3/4
                val scrollLimitRight: Float = (height * 1.0f)   // 1/4

                if (offset < scrollLimitLeft) {
                    mClawDollHomeToolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffab59))
                } else {
                    val rate = (offset - scrollLimitLeft) / scrollLimitRight
                    val fraction = if (rate >= 1f) 1f else rate
                    mClawDollHomeToolbar?.setBackgroundColor(
                        CommonUtils.changeColor(
                            ContextCompat.getColor(this, R.color.color_ffab59),
                            ContextCompat.getColor(this, R.color.white),
                            fraction
                        )
                    )
                }
            }
        }

    }

    /**
     * Because super is not called, no view or fragment state is written into the bundle either.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Instance state is intentionally not saved.
    }

    override fun initData() {
        // Clicks are bound only if the presenter already exists at this point. All seven views
        // share the presenter's single onBaseClick handler.
        mPresenter?.also { presenter ->

            mClawDollHomeBack?.setOnClickListener(presenter.onBaseClick)
            mClawDollHomeBeansLayout?.setOnClickListener(presenter.onBaseClick)
            mClawDollHomeGoldLayout?.setOnClickListener(presenter.onBaseClick)

            mClawDollHomeMyPrizeImg?.setOnClickListener(presenter.onBaseClick)
            mClawDollHomeGameRecordImg?.setOnClickListener(presenter.onBaseClick)
            mClawDollHomeExpensesRecordImg?.setOnClickListener(presenter.onBaseClick)
            mClawDollHomeQuestionsImg?.setOnClickListener(presenter.onBaseClick)


        }

        // The banner is clipped to the outline from BannerOutlineProvider. The adapter is kept in
        // a field so onBannerShow can later feed it data.
        mClawDollHomeBannerView?.also {
            it.outlineProvider = BannerOutlineProvider()
            it.clipToOutline = true

            val adapter = ClawDollBannerAdapter(supportFragmentManager, it)
            mClawDollBannerAdapter = adapter
            it.setAdapter(adapter)

        }

    }

    override fun providePresenter(): ClawDollHomeContract.IPresenter = ClawDollHomePresenter()

    /**
     * The model is built with this activity as its context.
     */
    override fun provideModel(): ClawDollHomeContract.IModel = ClawDollHomeModel(this)

    /**
     * Hides the full-screen overlay, puts the state frame into state 3, and expands the app bar if
     * it has not been expanded yet.
     */
    override fun onClawDollHomeSuccess() {
        fullLoadingLayout?.visibility = View.GONE
        mClawDollHomeStateFrame?.setState(3)
        dealAppBarLayoutState()
    }

    /**
     * offscreenPageLimit is set to the fragment count, so every page stays alive once created.
     */
    override fun onClawDollHomeFragment(fragments: List<Fragment>) {
        mClawDollHomeViewPager2?.also {
            it.offscreenPageLimit = fragments.size
            it.isUserInputEnabled = true
            it.adapter = ClawDollHomePagerAdapter(this, fragments)
        }

        // Tabs appear only when there are exactly two fragments, matching the two entries in
        // titles. Any other count hides the tab row and leaves the tab layout empty.
        val isTabShow = fragments.size == 2

        mClawDollHomeTLlLayout?.visibility = if (isTabShow) View.VISIBLE else View.GONE

        mClawDollHomeTabLayout?.also { tabLayout ->
            tabLayout.removeAllTabs()
            if (isTabShow) {
                for (index in titles.indices) {
                    tabLayout.addTab(
                        tabLayout.newTab().setText(titles[index])
                    )
                }
            }
            mClawDollHomeViewPager2?.also {
                // Called with titles whether or not tabs were added above.
                tabLayout.attachTabText(it, titles)
            }
        }

    }

    /**
     * The error state is shown only when the presenter reports no data. Content that is already
     * loaded therefore stays visible after a later refresh fails, and the app bar is not expanded.
     */
    override fun onClawDollHomeFailure(errno: Int, msg: String?) {
        fullLoadingLayout?.visibility = View.GONE
        if (mClawDollHomeStateFrame != null && mPresenter != null && mPresenter?.hasData() == false) {
            mClawDollHomeStateFrame?.setState(2)
        }
    }

    /**
     * Like success but with state 4, and it also counts as the one-time app bar expansion.
     */
    override fun onClawDollHomeEmpty() {
        fullLoadingLayout?.visibility = View.GONE
        mClawDollHomeStateFrame?.setState(4)
        dealAppBarLayoutState()
    }

    override fun onClawDollHomeLoading() {
        mClawDollHomeStateFrame?.setState(1)
    }

    /**
     * Showing the banner and its side images changes the app bar's height. The forced re-measure
     * keeps the toolbar color thresholds in line with the new height.
     */
    override fun onBannerShow(banner: ArrayList<RoomMoreDialogAdvertisementEntity>) {
        mClawDollHomeFlRoot?.visibility = View.VISIBLE
        mClawDollHomeBannerLeftCat?.visibility = View.VISIBLE
        mClawDollHomeBannerRightCat?.visibility = View.VISIBLE

        mClawDollBannerAdapter?.setData(banner)
        mClawDollHomeBannerView?.startAutoScroll(3000, 0)

        // The return value is ignored. The new height lands in mTopBgViewHeight only when the
        // posted runnable runs.
        getScrollHeight(true)
    }

    override fun onBannerHide() {
        mClawDollHomeFlRoot?.visibility = View.GONE
        mClawDollHomeBannerLeftCat?.visibility = View.GONE
        mClawDollHomeBannerRightCat?.visibility = View.GONE

        // Hiding the banner shrinks the app bar, so the scroll height is measured again.
        getScrollHeight(true)
    }

    /**
     * Stops the timer started in onBannerShow.
     */
    override fun onViewDestroyed() {
        mClawDollHomeBannerView?.stopAutoScroll()
    }

    /**
     * The UI work is wrapped in runOnUiThread, so the presenter may call this from any thread.
     * Both values are read from the BaseUserConfig singleton, and only the beans layout has its
     * visibility forced on.
     */
    override fun onClawDollHomeUserCoin() {
        runOnUiThread {
            mClawDollHomeBeansLayout?.also {
                if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
            }
            mClawDollHomeBeans?.text = BaseUserConfig.ins().clawDollUserCoin.toString()
            mClawDollHomeGold?.text = BaseUserConfig.ins().clawDollUserDiamond.toString()
        }
    }

    override fun onFullLoading() {
        fullLoadingLayout?.visibility = View.VISIBLE
    }


    // =============================================================

    /** 获取运行高度值 */
    private fun getScrollHeight(needAgainMeasure: Boolean = false): Int {
        if (mTopBgViewHeight > 0 && !needAgainMeasure) return mTopBgViewHeight

        mClawDollHomeAppBarLayout?.post {
            mTopBgViewHeight = mClawDollHomeAppBarLayout!!.height - mClawDollHomeToolbar!!.height
        }
        return mTopBgViewHeight
    }

    /** 拉出 AppBarLayout */
    private fun dealAppBarLayoutState() {
        // A one-shot flag, so only the first success or empty result expands the app bar. Later
        // refreshes, such as those on page changes, leave the user's scroll position alone.
        if (mAppBarLayoutExpanded) return
        mAppBarLayoutExpanded = true
        mClawDollHomeAppBarLayout?.setExpanded(true)
    }

    // -----

    private val mOnBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            // A null view maps to id 0, which matches neither tab and does nothing.
            when (v?.id ?: 0) {
                R.id.mViewTab1 -> {
                    mClawDollHomeViewPager2?.currentItem = 0
                }
                R.id.mViewTab2 -> {
                    mClawDollHomeViewPager2?.currentItem = 1
                }
            }
        }

    }

    private val mPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Every selection after the first asks the presenter for data with false, whereas a
            // retry passes true.
            if (mIsFirstSelect) {
                mPresenter?.request(false)
            } else {
                mIsFirstSelect = true
            }
        }
    }

}
