/*
 * Drives a home screen that pairs a collapsing header of shortcuts with a horizontal tab strip and
 * a ViewPager2 of child pages, forwarding every user action to the presenter and applying the
 * presenter's results back onto the views. The presenter first supplies tab images through
 * onReceivedTabTes and then page keys through onReceivedContentTabSet; the tab strip and the pager
 * share one index, and currentIndex records the selected page so that refresh, scroll-to-top and
 * page in/out calls reach the right child. A gift entry auto-scrolls package banners whose Int
 * tags select which PackageInfo part supplies the countdown, and tapping a banner either opens the
 * gift dialog anchored at the pager's on-screen box or opens a web link. Sign-in, notice bell and
 * shop dots are shown or hidden from remind data, and click handling and dialogs take effect only
 * while PelnoRenActivity is on top.
 */
package com.pelnoren.chunk.controller.fragment.homepage.home

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.PelnoRenActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter
import com.pelnoren.chunk.app.tools.other.ObtainAppIconResUtil
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.NoticeBellView
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.helper.InfinityAutoScrollHelper
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.branch.BranchAnalysis
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment
import com.pelnoren.chunk.controller.activity.gift.GarmentShopDialogFragment
import com.pelnoren.chunk.controller.adapter.home.HomeFragmentTabAdapter
import com.pelnoren.chunk.controller.fragment.IFragmentPager
import com.pelnoren.chunk.controller.fragment.ISongFragmentAdListener
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener
import com.pelnoren.chunk.controller.fragment.homepage.song.SongHomeFragment
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.chat.VoiceRoomHomeChatFragment
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.game.VoiceRoomHomeGameFragment
import com.pelnoren.chunk.controller.fragment.party.PartyListFragment
import com.pelnoren.chunk.model.gift.DressInfo
import com.pelnoren.chunk.model.gift.GiveInfo
import com.pelnoren.chunk.model.gift.NoviceInfo
import com.pelnoren.chunk.model.gift.PackageInfo
import com.pelnoren.chunk.model.gift.ReturnUserInfo
import com.pelnoren.party.R

import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the MVP view and also as a page of an outer pager, so the IFragmentPager and
 * swipe-refresh calls it receives are passed on to whichever child page is currently selected.
 */
class PartyHomeFragment : BaseMVPFrameFragment2<PartyHomeContract.IPresenter, PartyHomeContract.IModel>(), PartyHomeContract.IView, IHomeSwipeRefreshListener, IFragmentPager, ISongFragmentAdListener {

    /**
     * The base class calls these three providers to build the presenter, the model and the layout;
     * mPresenter is used as non-null in most methods below, so it exists once the views are set
     * up.
     */
    override fun providePresenter(): PartyHomeContract.IPresenter = PartyHomePresenter()

    override fun provideModel(): PartyHomeContract.IModel = PartyHomeModel()

    override fun provideLayoutResId(): Int = R.layout.fragment_party_home

    private var partyHome_swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var rootView: CoordinatorLayout? = null
    private var partyHome_abl_bar: AppBarLayout? = null

    private var partyHome_cl_titleTabView: ConstraintLayout? = null
    private var partyHome_cl_searchView: ConstraintLayout? = null

    private var partyHome_iv_variableView: ImageView? = null
    private var partyHome_ll_searchView: LinearLayout? = null
    private var partyHome_rl_giftView: View? = null
    private var partyHome_giftViewPager: ViewPager? = null
    private var partyHome_bt_giftTime: BaseTextView? = null
    private var partyHome_ll_giftIndicator: LinearLayout? = null
    private var partyHome_v_giftIndicatorSelected: View? = null

    private var partyHome_nb_notice: NoticeBellView? = null

    private var partyHome_lv_signLottie: LottieAnimationView? = null
    private var partyHome_cl_signView: ConstraintLayout? = null
    private var partyHome_iv_signView: ImageView? = null
    private var partyHome_rl_signRemindView: RemindLampView? = null

    private var partyHome_cl_rankView: ConstraintLayout? = null
    private var partyHome_cl_partyView: ConstraintLayout? = null
    private var partyHome_cl_shopView: ConstraintLayout? = null
    private var partyHome_rl_shopRemindView: RemindLampView? = null
    private var partyHome_cl_myRoomView: ConstraintLayout? = null


    private var partyHome_rv_roomTabView: RecyclerView? = null

    private var partyHome_viewPager: ViewPager2? = null
    private var windowImageLayout: View? = null

    private var mTabsAdapter: HomeFragmentTabAdapter? = null

    /**
     * Runs the gift ViewPager's endless banner rotation and reports each page change and banner
     * tap to positionChangedListener.
     */
    private var mInfinityAutoScrollHelper: InfinityAutoScrollHelper? = null

    /**
     * The default gift icon serves both as the placeholder and as the image shown when a banner
     * fails to load.
     */
    private val mDisplayGiftImageOption: DisplayImageOptions = LoadImageUtils
            .getBuilder(R.drawable.gift_pack_entrance_icon_default)
            .setDuplicateLoadUriToDisplay(false)
            .showImageOnFail(R.drawable.gift_pack_entrance_icon_default)
            .build()


    /**
     * Called by the gift dialog after a purchase state change: it rereads the stored PackageInfo
     * and keeps the gift entry visible only when a novice or a give package is left, e.g. with
     * both null the entry is hidden even if dress or return-user data remain.
     */
    private val mGiftBuyStateListener = BaseGiftDialogFragment.IGiftBuyStateListener {
        val giftPackageInfo: PackageInfo? = BaseUserConfig.ins().getPackageInfo()
        if (giftPackageInfo != null) {
            val noviceInfo: NoviceInfo? = giftPackageInfo.getNoviceInfo()
            val giveInfo: GiveInfo? = giftPackageInfo.getGiveInfo()
            if (noviceInfo == null && giveInfo == null) {
                partyHome_rl_giftView?.visibility = View.GONE
            } else {
                partyHome_rl_giftView?.visibility = View.VISIBLE
            }
        } else {
            partyHome_rl_giftView?.visibility = View.GONE
        }
    }

    /**
     * 页面Fragment
     */
    val fragments = ArrayList<Fragment>()

    /**
     * 当前选中的下标
     */
    private var currentIndex: Int = -1

    /**
     * Kept so that onRefreshDressDialog can push new dress data into the dialog that is still
     * open.
     */
    private var mGiftDialogFragment: BaseGiftDialogFragment? = null

    override fun onInitViews(view: View) {
        val mActivity: Activity? = activity
        if (!checkRun(mActivity)) return
        // Returns early when checkRun rejects the activity, so every view field stays null and the
        // null-safe calls below become no-ops.
        StatusBarUtil.setStatusBarTranslucentMode(mActivity, true)

        partyHome_swipeRefreshLayout = view.findViewById(R.id.partyHome_swipeRefreshLayout)

        rootView = view.findViewById(R.id.rootView)
        partyHome_abl_bar = view.findViewById(R.id.partyHome_abl_bar)

        partyHome_cl_searchView = view.findViewById(R.id.partyHome_cl_searchView)
        partyHome_cl_titleTabView = view.findViewById(R.id.partyHome_cl_titleTabView)

        if (StatusBarUtil.isAbleToSetStatusBar()) {
            // Pads the search bar below the translucent status bar plus 10 dp, e.g. a 63 px bar at
            // density 3 gives 63 + 30 = 93 px of top padding.
            val statusHeight: Int = StatusBarUtil.getStatusBarHeight(rootView?.context) + DipPxConversion.dip2px(10f)
            partyHome_cl_searchView?.setPadding(0, statusHeight, 0, 0)
        }

        partyHome_iv_variableView = view.findViewById(R.id.partyHome_iv_variableView)
        partyHome_iv_variableView?.setImageBitmap(ObtainAppIconResUtil.homeTopVariableBg())

        partyHome_ll_searchView = view.findViewById(R.id.partyHome_ll_searchView)
        partyHome_rl_giftView = view.findViewById(R.id.partyHome_rl_giftView)
        partyHome_giftViewPager = view.findViewById(R.id.partyHome_giftViewPager)
        partyHome_bt_giftTime = view.findViewById(R.id.partyHome_bt_giftTime)
        partyHome_ll_giftIndicator = view.findViewById(R.id.partyHome_ll_giftIndicator)
        partyHome_v_giftIndicatorSelected = view.findViewById(R.id.partyHome_v_giftIndicatorSelected)

        partyHome_nb_notice = view.findViewById(R.id.partyHome_nb_notice)

        partyHome_lv_signLottie = view.findViewById(R.id.partyHome_lv_signLottie)
        partyHome_cl_signView = view.findViewById(R.id.partyHome_cl_signView)
        partyHome_iv_signView = view.findViewById(R.id.partyHome_iv_signView)
        partyHome_rl_signRemindView = view.findViewById(R.id.partyHome_rl_signRemindView)

        partyHome_cl_rankView = view.findViewById(R.id.partyHome_cl_rankView)
        partyHome_cl_partyView = view.findViewById(R.id.partyHome_cl_partyView)
        partyHome_cl_shopView = view.findViewById(R.id.partyHome_cl_shopView)
        partyHome_rl_shopRemindView = view.findViewById(R.id.partyHome_rl_shopRemindView)
        partyHome_cl_myRoomView = view.findViewById(R.id.partyHome_cl_myRoomView)

        // The helper must exist before the presenter sends banners; onReceivedShowPackage and
        // onReceivedHidePackage reach it only through this field.
        mInfinityAutoScrollHelper = InfinityAutoScrollHelper(partyHome_giftViewPager)
        mInfinityAutoScrollHelper?.setListener(positionChangedListener)

        partyHome_rv_roomTabView = view.findViewById(R.id.partyHome_rv_roomTabView)
        partyHome_viewPager = view.findViewById(R.id.partyHome_viewPager)
        windowImageLayout = view.findViewById(R.id.window_image_layout)

        // All shortcut views share one click listener, which branches on the view id.
        partyHome_ll_searchView?.setOnClickListener(_onClickListener)
        partyHome_nb_notice?.setOnClickListener(_onClickListener)

        partyHome_cl_signView?.setOnClickListener(_onClickListener)
        partyHome_cl_rankView?.setOnClickListener(_onClickListener)
        partyHome_cl_partyView?.setOnClickListener(_onClickListener)
        partyHome_cl_shopView?.setOnClickListener(_onClickListener)
        partyHome_cl_myRoomView?.setOnClickListener(_onClickListener)

        partyHome_lv_signLottie?.addAnimatorListener(popupAnimatorListener)

        partyHome_swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshSmartMoreLayout.OnRefreshListener {
            // A pull refresh is forwarded to the selected child page only when it implements
            // SwipeRefresh; other pages get nothing, and the spinner stays until hideSwipeRefresh
            // is called.
            override fun onRefresh() {
                val currentItem: Int = partyHome_viewPager?.currentItem ?: 0
                val fragment: Fragment? = getCurrentFragment(currentItem)
                when (fragment) {
                    is IHomeSwipeRefreshListener.SwipeRefresh -> fragment.swipeRefresh()
                }
            }

            override fun onLoadMore() {}
        })
    }

    /**
     * These three spinner methods do nothing while the fragment is not visible, so presenter calls
     * made in the background leave the refresh state as it was.
     */
    override fun hideSwipeRefresh() {
        if (!isVisible) return
        partyHome_swipeRefreshLayout?.setRefreshing(false)
    }

    override fun showSwipeRefresh() {
        if (!isVisible) return
        partyHome_swipeRefreshLayout?.setCanRefresh(true)
        partyHome_swipeRefreshLayout?.setRefreshing(true)
    }

    override fun setLoadingSwipeable(enable: Boolean) {
        if (!isVisible) return
        partyHome_swipeRefreshLayout?.setCanRefresh(enable)
    }

    /**
     * Builds the horizontal tab strip; returns early when the layout has no strip or the fragment
     * is detached from its activity.
     */
    override fun onReceivedTabTes(provideTabRes: ArrayList<Int>) {
        partyHome_rv_roomTabView ?: return
        val context: Context = this.activity ?: return
        partyHome_rv_roomTabView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val itemAnimator: RecyclerView.ItemAnimator? = null
        // A null item animator turns off the default change animation, so changing the selected
        // tab redraws at once.
        partyHome_rv_roomTabView?.itemAnimator = itemAnimator

        mTabsAdapter = HomeFragmentTabAdapter(context)
        mTabsAdapter?.refresh(provideTabRes)
        mTabsAdapter?.setListener(object : HomeFragmentTabAdapter.TabClickListener {
            // A tab's position is used directly as the pager index, so the tab images must be in
            // the same order as the pages built in onReceivedContentTabSet.
            override fun onPositionClicked(position: Int) {
                setCurrentItem(position, true)
            }

            override fun onPositionDoubleClicked(position: Int, clickCount: Int) {
                // Only a count of exactly 2 scrolls the tapped tab's page to the top; other counts
                // are ignored.
                if (clickCount == 2) {
                    val fragment: Fragment? = getCurrentFragment(position)
                    if (fragment is IFragmentPager) {
                        fragment.scrollListToTop()
                    }
                }
            }
        })
        partyHome_rv_roomTabView?.adapter = mTabsAdapter
    }

    override fun onReceivedContentTabSet(provideTabSet: Set<String>?, selectIndex: Int) {
        // Clearing first rebuilds the page list from scratch; a null set leaves the pager with the
        // old adapter but an empty list.
        fragments.clear()
        if (provideTabSet == null) return
        // Pages follow the set's iteration order; any key not matched, and "grab", add no page, so
        // the positions of later keys move down by one.
        provideTabSet.forEach {
            when (it) {
                "room" -> {
                    fragments.add(SongHomeFragment.newInstance(true))
                }
                "party" -> {
                    fragments.add(PartyListFragment.newInstance(true))
                }
                // no page for this tab
                "grab" -> {
                }
                "chat" -> {
                    fragments.add(VoiceRoomHomeChatFragment())
                }
                "chatRoom" -> {
                    fragments.add(VoiceRoomHomeGameFragment())
                }
            }
        }
        partyHome_viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Repeated selection of the same page is ignored, which keeps onPageIn from firing
                // twice.
                if (currentIndex == position) return
                partyHome_rv_roomTabView?.scrollToPosition(position)
                mTabsAdapter?.setSelectedPosition(position)

                // The first selection finds currentIndex at -1, so getCurrentFragment returns null
                // and no onPageOut is sent.
                val preFragment: Fragment? = getCurrentFragment(currentIndex)
                if (preFragment is IFragmentPager && currentIndex != position) {
                    preFragment.onPageOut()
                }

                val curFragment: Fragment? = getCurrentFragment(position)
                if (curFragment is IFragmentPager) {
                    curFragment.onPageIn()
                }

                // The floating window image belongs to the song page only, so leaving for any
                // other page hides it; nothing here shows it again.
                if (curFragment !is SongHomeFragment) {
                    windowImageLayout?.visibility = View.GONE
                }

                currentIndex = position
                // The presenter caches the index, and the cached value can come back later as
                // selectIndex.
                mPresenter.cachePageIndex(currentIndex)
            }
        })
        // The adapter hands out the prebuilt instances from fragments instead of creating new
        // ones, so the list must be filled before this line and must not change while the adapter
        // is attached.
        partyHome_viewPager?.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment = fragments[position]

            override fun getItemCount(): Int = fragments.size
        }
        // Selects the page chosen by the presenter without animation once the adapter is set.
        setCurrentItem(selectIndex, false)
    }

    override fun setCurrentItem(targetIndex: Int, smoothScroll: Boolean) {
        val currentItem: Int? = partyHome_viewPager?.currentItem
        // Skipping the call when the pager is already at the target avoids a redundant page
        // change; a null pager yields null, which differs from any target, but the following call
        // is null-safe.
        if (currentItem != targetIndex) {
            partyHome_viewPager?.setCurrentItem(targetIndex, smoothScroll)
        }
    }

    override fun onRemindChanged(info: RemindManager.RemindInfo?) {
        // A null info leaves the bell as it is and only the shop dot is recomputed, with a remote
        // version of 0.
        if (info != null) {
            if (info.getNoticeNum() > 0) {
                val mTop: Activity? = ActivityStack.getTop()
                // The bell animates and gets a dot only when the top activity is PelnoRenActivity.
                // On other screens the count is noted but not shown.
                if (mTop is PelnoRenActivity) {
                    partyHome_nb_notice?.start()

                    // A new dot view is created on each call and handed to the bell.
                    val remindLampView = RemindLampView(activity)
                    remindLampView.setRemindLampType(RemindLampView.RemindLampEnum.DOT)
                    partyHome_nb_notice?.setRemindLamp(remindLampView)
                }
            } else {
                partyHome_nb_notice?.end()
                partyHome_nb_notice?.hiddenRemindLampView()
            }
        }

        // The shop dot shows only when the server version is newer than the stored one, e.g. 5
        // against 3 shows it, 3 against 3 hides it.
        val newShopVersion: Long = info?.getGoldShopRemind() ?: 0L
        val localShopVersion: Long = BaseUserConfig.ins().getGoldShopVersion()
        onReceivedRefreshShopRemindView(newShopVersion > localShopVersion)
    }

    override fun onReceivedRefreshShopRemindView(show: Boolean) {
        partyHome_rl_shopRemindView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * When show is true the unsigned icon and the remind dot appear; otherwise the dot is hidden
     * and showDefaultIcon picks the unsigned or the signed icon, and only the signed case may play
     * the Lottie popup.
     */
    override fun refreshCheckInRemind(show: Boolean, showDefaultIcon: Boolean, canAnimation: Boolean) {
        if (show) {
            partyHome_rl_signRemindView?.visibility = View.VISIBLE
            partyHome_iv_signView?.setImageResource(R.drawable.home_icn_signin)
        } else {
            partyHome_rl_signRemindView?.visibility = View.GONE

            partyHome_iv_signView?.let { signView ->
                if (showDefaultIcon) {
                    signView.setImageResource(R.drawable.home_icn_signin)
                } else {
                    signView.setImageResource(R.drawable.home_icn_signed)
                    if (canAnimation) {
                        partyHome_lv_signLottie?.playAnimation()
                        partyHome_lv_signLottie?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Fills the caller's two-element array with the sign icon's screen x and y; with no icon the
     * array is left as it was.
     */
    override fun provideSignLocation(location: IntArray) {
        partyHome_iv_signView?.getLocationOnScreen(location)
    }

    override fun onRefreshShopViewStatus(show: Boolean) {
        partyHome_cl_shopView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Only a live top activity can host the dialog, so a finishing or missing one returns quietly.
     */
    override fun showGiftPackage(type: Int, auto: Boolean) {
        val top: Activity? = ActivityStack.getTopWithoutFinish()
        if (top == null || top.isFinishing) return

        val packageInfo: PackageInfo? = BaseUserConfig.ins().getPackageInfo()
        // The dialog is shown only over PelnoRenActivity. Missing package info hides the gift
        // entry.
        if (top is FragmentActivity && top is PelnoRenActivity) {
            if (packageInfo == null) {
                partyHome_rl_giftView?.visibility = View.GONE
                return
            }

            partyHome_giftViewPager?.let { pager ->
                val location = IntArray(2)
                // Before the first layout the pager reports zero size, so the dialog is deferred
                // to the next global layout, when its location and size are known.
                if (pager.width == 0 || pager.height == 0) {
                    // A one-element array lets the anonymous listener flip the flag, which stops a
                    // second layout callback from opening a second dialog.
                    val isViewTreeOnlyOpenOnce = booleanArrayOf(true)
                    val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // The listener removes itself first, so it runs for one layout pass
                            // only.
                            pager.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            if (isViewTreeOnlyOpenOnce[0]) {
                                isViewTreeOnlyOpenOnce[0] = false
                                pager.getLocationOnScreen(location)
                                // After the layout pass the pager has its laid-out width and
                                // height; measuring with exactly that size keeps its measured size
                                // so the dialog gets the pager's anchor box.
                                val widthSpec = View.MeasureSpec.makeMeasureSpec(pager.width, View.MeasureSpec.EXACTLY)
                                val heightSpec = View.MeasureSpec.makeMeasureSpec(pager.height, View.MeasureSpec.EXACTLY)
                                pager.measure(widthSpec, heightSpec)
                                showGiftDialog(top, packageInfo, location, pager.measuredWidth, pager.measuredHeight, type, auto)
                            }
                        }
                    }
                    pager.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
                } else {
                    pager.getLocationOnScreen(location)
                    showGiftDialog(top, packageInfo, location, pager.measuredWidth, pager.measuredHeight, type, auto)
                }
                return
            }

        }
    }

    /**
     * Passes the anchor's screen x, y, width and height to the dialog and tags the source as
     * "auto" or "home"; the returned dialog replaces the kept reference.
     */
    fun showGiftDialog(activity: FragmentActivity, packageInfo: PackageInfo?, location: IntArray, width: Int, height: Int, type: Int, auto: Boolean) {
        mGiftDialogFragment = BaseGiftDialogFragment.showDialog(activity, packageInfo, location[0], location[1], width, height, 0, 0, type, null, mGiftBuyStateListener, if (auto) "auto" else "home")
    }

    override fun onRefreshDressDialog(dressInfo: DressInfo) {
        val fragment: BaseGiftDialogFragment? = mGiftDialogFragment
        // Only an open garment shop dialog is refreshed; any other dialog type or a closed one
        // drops the data.
        if (fragment == null || !(fragment is GarmentShopDialogFragment) || !fragment.isShowing) return
        fragment.refreshData(dressInfo)
    }

    /**
     * A countdown tick also makes the gift entry visible, so a hidden entry reappears once the
     * presenter sends a time.
     */
    override fun updateGiftTime(timeout: Long) {
        if (partyHome_rl_giftView?.visibility != View.VISIBLE) {
            partyHome_rl_giftView?.visibility = View.VISIBLE
        }
        partyHome_bt_giftTime?.text = TimeFormat.homeGiftTime(timeout)
    }

    override fun isGiftPackageIsShow(): Boolean {
        val isShow: Boolean? = partyHome_rl_giftView?.visibility == View.VISIBLE
        return isShow ?: false
    }

    override fun onReceivedShowPackage(urlTmp: Array<String?>, objTmp: Array<Any?>, isFirstBannerReturnPack: Boolean) {
        mInfinityAutoScrollHelper?.infinityAutoScroll(5000, urlTmp, objTmp, mDisplayGiftImageOption)
        // Indicators appear only for two or more banners, e.g. 3 urls give the selected dot plus 2
        // unselected dots.
        val indicatorVisibility = urlTmp.size > 1
        //左下角时间条显示与当前选中IndicatorVisibility
        partyHome_ll_giftIndicator?.let { layout ->
            if (indicatorVisibility) {
                // The shared selected-dot view is put back first, then one unselected dot per
                // remaining banner, so the child count equals the banner count.
                layout.removeAllViews()
                layout.addView(partyHome_v_giftIndicatorSelected)
                for (p in 0 until urlTmp.size - 1) {
                    val indicatorView: View = layoutInflater.inflate(R.layout.holder_home_fragment_indicator_unselected, layout, false)
                    layout.addView(indicatorView)
                }
            }
            layout.visibility = if (indicatorVisibility) View.VISIBLE else View.GONE

            // INVISIBLE keeps the time label's space while hiding it, so the layout does not shift
            // when the first banner is the return-user pack.
            partyHome_bt_giftTime?.visibility = if (isFirstBannerReturnPack) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Stops the rotation before hiding, so no further position callbacks change the time label.
     */
    override fun onReceivedHidePackage() {
        mInfinityAutoScrollHelper?.stop()
        partyHome_bt_giftTime?.visibility = View.GONE
        partyHome_rl_giftView?.visibility = View.GONE
        partyHome_ll_giftIndicator?.visibility = View.GONE
    }

    /**
     * Detaches the sign popup listener and pauses its animation, so later animation events no
     * longer change the sign views.
     */
    override fun release() {
        partyHome_lv_signLottie?.removeAllAnimatorListeners()
        partyHome_lv_signLottie?.pauseAnimation()

    }

    /**
     * Returns null for any index outside the page list, such as -1 before the first selection or
     * after the list was cleared.
     */
    private fun getCurrentFragment(index: Int): Fragment? {
        if (index in 0 until fragments.size) {
            return fragments[index]
        }
        return null
    }

    /**
     * Gives the caller the floating image view that onPageSelected hides for non-song pages.
     */
    override fun obtainView(): View? = windowImageLayout

    /**
     * As a page of an outer pager this fragment takes no action on entering or leaving.
     */
    override fun onPageIn() {}

    override fun onPageOut() {}

    /**
     * Does nothing while hidden, and then only reaches a child page that implements
     * IFragmentPager.
     */
    override fun toTopAndRefresh() {
        if (isVisible) {
            getCurrentFragment(currentIndex)?.let {
                if (it is IFragmentPager) {
                    it.toTopAndRefresh()
                }
            }
        }
    }

    fun toTopAndRefresh(bundle: Bundle?) {
        // The app bar is expanded in every case before the bundle is handled.
        startScrollToTop(partyHome_abl_bar)
        if (bundle != null) {
            if (mPresenter == null) {
                // Before the presenter exists the bundle is kept as the fragment arguments;
                // otherwise the presenter handles it at once.
                arguments = bundle
            } else {
                mPresenter?.toTopAndRefreshWithArgs(bundle)
            }
        } else {
            toTopAndRefresh()
        }
    }

    override fun scrollListToTop() {
        if (isVisible) {
            getCurrentFragment(currentIndex)?.let {
                if (it is IFragmentPager) {
                    it.scrollListToTop()
                }
            }
        }
    }

    /**
     * Package data is refreshed only while visible, so updates arriving in the background are
     * dropped.
     */
    fun refreshPackageDataIfVisible(info: PackageInfo?) {
        if (isVisible) {
            mPresenter.refPackageData(info)
        }
    }

    /**
     * Only the song page is sent onPageOut here; other page types are left as they are.
     */
    fun releaseCurrentRoom() {
        getCurrentFragment(currentIndex)?.let {
            if (it is SongHomeFragment) {
                it.onPageOut()
            }
        }
    }

    fun hasDialogShow(): Boolean {
        return mPresenter.isDialogShow()
    }

    fun startScrollToTop(appBarLayout: AppBarLayout?) {
        appBarLayout?.setExpanded(true, true)
    }

    private var isPopupAnimatorPendingEnd = false
    private val popupAnimatorListener: Animator.AnimatorListener = object : LottieAnimatorListenerAdapter() {
        // Android animators call onAnimationEnd right after onAnimationCancel, so this flag makes
        // that end call skip the view swap the cancel already did.
        private var hasCancelEnd = false
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            isPopupAnimatorPendingEnd = true

            // While the Lottie plays, the static icon is switched to signed and hidden, and end or
            // cancel makes it visible again.
            partyHome_iv_signView?.setImageResource(R.drawable.home_icn_signed)
            partyHome_iv_signView?.visibility = View.INVISIBLE
            if (partyHome_lv_signLottie?.visibility != View.VISIBLE) {
                partyHome_lv_signLottie?.visibility = View.VISIBLE
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            hasCancelEnd = true
            super.onAnimationCancel(animation)
            partyHome_lv_signLottie?.visibility = View.GONE
            partyHome_iv_signView?.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            if (hasCancelEnd) {
                hasCancelEnd = false
                return
            }
            super.onAnimationEnd(animation)
            partyHome_lv_signLottie?.visibility = View.GONE
            partyHome_iv_signView?.visibility = View.VISIBLE
        }
    }

    private val positionChangedListener: InfinityAutoScrollHelper.PositionChangedListener = object : InfinityAutoScrollHelper.PositionChangedListener {
        override fun onPositionChanged(position: Int, tag: Any) {
            // Without stored package info, or with a non-Int tag, neither the indicator nor the
            // countdown is updated.
            val packageInfo: PackageInfo = BaseUserConfig.ins().getPackageInfo() ?: return
            if (tag !is Int) return
            //移动Indicator
            partyHome_ll_giftIndicator?.let { layout ->
                layout.removeView(partyHome_v_giftIndicatorSelected)
                layout.addView(partyHome_v_giftIndicatorSelected, position)
            }
            // Each tag takes its countdown from a different part of the package, and a missing
            // part sends 0 to the presenter; tag 3 hides the label but keeps its space.
            when (tag) {
                0 -> {
                    partyHome_bt_giftTime?.visibility = View.VISIBLE
                    val giveInfo: GiveInfo? = packageInfo.getGiveInfo()
                    if (giveInfo != null) {
                        mPresenter?.updateTime(giveInfo.getTimeout())
                    } else {
                        mPresenter?.updateTime(0L)
                    }
                }
                1 -> {
                    partyHome_bt_giftTime?.visibility = View.VISIBLE
                    val noviceInfo: NoviceInfo? = packageInfo.getNoviceInfo()
                    if (noviceInfo != null) {
                        mPresenter?.updateTime(noviceInfo.getTimeout())
                    } else {
                        mPresenter?.updateTime(0L)
                    }
                }
                3 -> {
                    partyHome_bt_giftTime?.visibility = View.INVISIBLE
                    val backUserInfo: ReturnUserInfo? = packageInfo.getBackUserInfo()
                    if (backUserInfo != null) {
                        mPresenter?.updateTime(backUserInfo.timeout)
                    } else {
                        mPresenter?.updateTime(0L)
                    }
                }
                2 -> {
                    partyHome_bt_giftTime?.visibility = View.VISIBLE
                    val dressInfo: DressInfo? = packageInfo.getDressInfo()
                    if (dressInfo != null) {
                        mPresenter?.updateTime(dressInfo.getTimeout())
                    } else {
                        mPresenter?.updateTime(0L)
                    }
                }
            }
        }

        override fun onPageClicked(v: View, tag: Any) {
            // Tags 0, 1 and 3 log an analytics event, tag 2 logs none, and other Int values also
            // log nothing but still open the gift dialog.
            if (tag is Int) {
                val activity: Activity? = getActivity()
                if (checkRun(activity)) {
                    var event: String? = null
                    when (tag) {
                        0 -> {
                            event = "click_pack_give"
                        }
                        1 -> {
                            event = "click_pack_novice"
                        }
                        3 -> {
                            event = "click_pack_regression"
                        }
                    }
                    if (event != null) {
                        BranchAnalysis().eventCustom(activity, event, "", HashMap())
                    }
                }
                // Tag 3 opens the return-user home link in a web page instead of the dialog, and
                // returns quietly if any part of that chain is missing.
                if (tag == 3) {
                    val packageInfo: PackageInfo? = BaseUserConfig.ins().getPackageInfo()
                    if (packageInfo == null) {
                        partyHome_rl_giftView?.visibility = View.GONE
                        return
                    }
                    val backUserInfo: ReturnUserInfo = packageInfo.getBackUserInfo() ?: return
                    val home: ReturnUserInfo.Module = backUserInfo.home ?: return
                    WebIntent.Builder(context).setData(home.link).build().show()
                } else {
                    // The tag is passed on as the dialog type, with auto false, so the dialog is
                    // labelled as opened from home.
                    showGiftPackage(tag as Int, false)
                }
            }
        }
    }

    private val _onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Taps are ignored unless PelnoRenActivity is the top visible activity.
            if(ActivityStack.isTopVisible { it is PelnoRenActivity }.not()) return
            val viewId: Int? = v?.id
            when (viewId) {
                R.id.partyHome_ll_searchView -> {
                    mPresenter.clickSearch()
                }
                R.id.partyHome_nb_notice -> {
                    // The bell animation is stopped before the presenter handles the tap, but the
                    // dot is left in place.
                    if (partyHome_nb_notice?.visibility == View.VISIBLE) partyHome_nb_notice?.end()
                    mPresenter.clickNotice()
                }
                R.id.partyHome_cl_signView -> {
                    mPresenter.clickSign()
                }
                R.id.partyHome_cl_rankView -> {
                    mPresenter.clickRank()
                }
                R.id.partyHome_cl_partyView -> {
                    mPresenter.clickParty()
                }
                R.id.partyHome_cl_shopView -> {
                    mPresenter.clickShop()
                }
                R.id.partyHome_cl_myRoomView -> {
                    mPresenter.clickMyRoom()
                }
            }
        }
    }
}
