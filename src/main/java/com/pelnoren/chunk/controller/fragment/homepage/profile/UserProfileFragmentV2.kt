/*
 * Renders the signed-in user's own profile page: a title bar that fades in over a vertical
 * RecyclerView, whose adapter holds an inflated header with balances, feature tiles, banners and
 * reminder dots. onInitViews first calls initViewId to find and wire the views, then initData to
 * fill them from cached values in BaseUserConfig and HelperUtils. Every click goes through one
 * shared listener that hands the action to the presenter. The presenter then reports back through
 * the IUserView callbacks, which rebind views or show and hide banners. RemindManager and event 52
 * notifications are subscribed in onViewCredeted and dropped in onDestroyView, and both refresh
 * the same views from the shared config singleton.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.analysis.BehaviorManager
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.other.ObtainAppIconResUtil
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.AppUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.banner.BannerViewV2
import com.pelnoren.chunk.app.widget.banner.RecyclerBannerWithCustomScrollBarView
import com.pelnoren.chunk.controller.activity.users.home.header.UserHomeHeaderManager
import com.pelnoren.chunk.controller.activity.users.me.region.RegionModifyActivity
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.chunk.controller.dialog.user.UserGuideDialog
import com.pelnoren.chunk.controller.fragment.IFragmentPager
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection
import com.pelnoren.chunk.controller.fragment.homepage.profile.banner.UserProfileBannerAdapter
import com.pelnoren.chunk.controller.fragment.homepage.profile.banner.UserProfileBannerBottomAdapter
import com.pelnoren.chunk.controller.fragment.homepage.profile.banner.UserProfileRecommendAdapter
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.home.BannerClickedReport
import com.pelnoren.chunk.model.login.LoginData
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity
import com.pelnoren.chunk.model.user.area.RegionCodesEntity
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator
import com.pelnoren.party.R
import kotlin.math.roundToInt

/**
 * MVP view: the base class is given the presenter and model instances from providePresenter and
 * provideModel. This class reacts to the presenter's callbacks, to RemindManager changes and to
 * EventProxy events, and serves as a home pager page.
 */
class UserProfileFragmentV2 : BaseMVPFrameFragment2<UserProfileContract.IUserPresenter, UserProfileContract.IUserModel>(),
        UserProfileContract.IUserView, RemindManager.IRemindListener, EventObserver, IFragmentPager {
    private var stateFrameLayout: NestedStateFrameLayout? = null
    /**
     * Set by onSetArguments. When true, the first title icon works as a back button and a second
     * settings icon is shown. When false, the first icon opens settings.
     * updateUnbindTelephoneRemind also reads it to choose which reminder dot to light.
     */
    private var hasTopBack = true
    private var mRecyclerView: RecyclerView? = null
    private var myProfileHeadIvTitleSetting: ImageView? = null
    private var myProfileHeadIvTitleMore: View? = null
    private var myProfileHeadTvTitle: BaseTextView? = null
    private var myProfileHeadRlvTitleSetting: RemindLampView? = null
    private var myProfileHeadRlvTitleSetting1: RemindLampView? = null
    private var myProfileHeadClTitle: ConstraintLayout? = null
    private var myProfileHeadTvMyAccountPackageRemind: View? = null
    private var myProfileHeadClOthersDressCollectionRemind: View? = null
    private var myProfileHeadClOthersDressRemind: View? = null
    private var myProfileHeadClOthersMissionRemind: View? = null
    private var myProfileHeadTvMyAccountBeanNum: TextView? = null
    private var myProfileHeadTvMyAccountGoldCoinNum: TextView? = null
    private var myProfileHeadTvMyAccountPackageNum: TextView? = null
    private var myProfileHeadRecommend: RecyclerBannerWithCustomScrollBarView? = null
    /**
     * Built in initViewId. Its item width is set again on every layout change of the recommend
     * row, because at creation time the row may not have been measured yet.
     */
    internal var myProfileRecommendAdapter: UserProfileRecommendAdapter? = null
    private var myProfileHeadLavOthersYacht: LottieAnimationView? = null
    private var myProfileHeadWallIconRemind: View? = null
    private var myProfileHeadIvTitleSetting1: View? = null
    private var clBanner: View? = null
    private var activityUserProfileFragmentLlBannerView: BannerViewV2? = null
    private var mUserProfileBannerAdapter: UserProfileBannerAdapter? = null
    private var loadingView: View? = null
    private var mUserProfileBannerBottomAdapter: UserProfileBannerBottomAdapter? = null
    private var mBaseHeadView: UserHomeHeaderManager? = null
    private var mOnDrawerListener: OnDrawerListener? = null
    private var llGuide: View? = null
    /**
     * Makes the region auto-detection in bindViewData run at most once per fragment instance.
     * onViewStarted also sets it, so a region handled by the presenter is not detected a second
     * time here.
     */
    private var hasProcessRegionCode = false
    /**
     * 用于记录标题背景色渐变的高度
     */
    private var maxTopHeight = 0
    /**
     * One listener shared by every clickable view on the title bar and header, dispatching on view
     * id. The account tiles pass three flags with exactly one true, selecting bean, gold coin or
     * package. Ids not listed, such as the title bar itself, do nothing.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.myProfileHeadIvTitleSetting -> {
                    // hasTopBack is read at click time, so the action follows the current setting
                    // even if onSetArguments changed it after the icon image was chosen.
                    if (hasTopBack) {
                        mPresenter.userBack()
                    } else {
                        mPresenter.userSetting()
                    }
                }
                R.id.myProfileHeadIvTitleSetting1 -> mPresenter.userSetting()
                R.id.myProfileHeadIvTitleMore -> {
                    // Clicking the "more" icon also hides the mood collection guide that
                    // initViewId may have shown.
                    llGuide?.visibility = View.GONE
                    mPresenter.onDrawerClick()
                }
                R.id.myProfileHeadClMyAccount,
                R.id.myProfileHeadClMyAccountBean -> mPresenter.onAccountClick(true, false, false)
                R.id.myProfileHeadClMyAccountGoldCoin -> mPresenter.onAccountClick(false, true, false)
                R.id.myProfileHeadClMyAccountPackage -> mPresenter.onAccountClick(false, false, true)
                R.id.myProfileHeadClOthersDressCollection -> mPresenter.userDressCollection()
                R.id.myProfileHeadClOthersDress -> mPresenter.userDressUpShow()
                R.id.myProfileHeadClOthersMission -> mPresenter.userTask()
                R.id.myProfileHeadClOthersYacht -> mPresenter.onYachtClubClick()
                R.id.myProfileHeadClOthersVIP -> mPresenter.userVIPCenter()
                R.id.myProfileHeadClOthersWorkCp -> mPresenter.openCpHouse()
                R.id.myProfileHeadClRoomInfoRoom -> mPresenter.userSongRome(activity)
                R.id.myProfileHeadClRoomInfoWork -> mPresenter.onMyWorkClick()
                R.id.myProfileHeadClRoomInfoDraft -> mPresenter.userDraftBox()
                R.id.myProfileHeadClRoomInfoAlbum -> mPresenter.userPhotoAlbum()
                R.id.myProfileHeadWall -> mPresenter.openHeadWall()
                R.id.myProfileHeadClOthersLevelCharm -> mPresenter.userGrade()
                R.id.myProfileHeadClOthersHelpFeedback -> mPresenter.userFeedback()
                else -> {
                }
            }
        }
    }

    /**
     * The status bar is made translucent so the title bar can sit over it. For guest logins,
     * tapping the failed page retries the guest check through the presenter. initViewId must run
     * before initData, because initData writes into the views that initViewId looks up.
     */
    override fun onInitViews(view: View) {
        StatusBarUtil.setStatusBarTranslucentMode(activity, true)
        val frameLayout = view.findViewById<NestedStateFrameLayout?>(R.id.stateFrameLayout)
        if (frameLayout != null) {
            stateFrameLayout = frameLayout
            if (BaseUserConfig.ins().isGuestLogin()) {
                frameLayout.setFailedPageClickedListener(NestedStateFrameLayout.StateClickedListener { mPresenter?.requestGuestCheckOauth(activity) })
            }
        }
        initViewId(view)
        initData()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_user_profile_fragment_v2
    }

    override fun providePresenter(): UserProfileContract.IUserPresenter {
        return UserProfilePresenter()
    }

    override fun provideModel(): UserProfileContract.IUserModel {
        return UserProfileModel()
    }

    /**
     * Listeners are registered after the view exists and removed in onDestroyView. Both callbacks
     * touch views, so they must not fire once the view is gone.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RemindManager.instance().addListener(this)
        EventProxy.addEventListener(this, 52)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RemindManager.instance().removeListener(this)
        EventProxy.removeEventListener(52, this)
    }

    /**
     * Looks up and wires the title bar in the fragment layout. It then inflates the list header
     * separately, binds its tiles, icons, banners and guide, and installs that header into the
     * RecyclerView through UserProfileBannerBottomAdapter.
     */
    private fun initViewId(content: View) {
        myProfileHeadClTitle = content.findViewById(R.id.myProfileHeadClTitle)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(getActivity())
        // The fade distance is half the height of the status bar plus a 44dp title. For example, a
        // 72 px status bar and 44dp equal to 132 px give (72 + 132) / 2 = 102 px.
        maxTopHeight = (statusBarHeight + DipPxConversion.dip2px(44f)) / 2
        supportTitleView(myProfileHeadClTitle, true)
        myProfileHeadClTitle?.setOnClickListener(mOnBaseClickListener)
        myProfileHeadIvTitleSetting = content.findViewById(R.id.myProfileHeadIvTitleSetting)
        myProfileHeadIvTitleSetting?.setOnClickListener(mOnBaseClickListener)
        myProfileHeadIvTitleSetting1 = content.findViewById(R.id.myProfileHeadIvTitleSetting1)
        myProfileHeadIvTitleSetting1?.setOnClickListener(mOnBaseClickListener)
        myProfileHeadIvTitleMore = content.findViewById(R.id.myProfileHeadIvTitleMore)
        myProfileHeadIvTitleMore?.setOnClickListener(mOnBaseClickListener)
        myProfileHeadTvTitle = content.findViewById(R.id.myProfileHeadTvTitle)
        myProfileHeadRlvTitleSetting = content.findViewById(R.id.myProfileHeadRlvTitleSetting)
        myProfileHeadRlvTitleSetting?.setRemindLampType(RemindLampView.RemindLampEnum.DOT)
        myProfileHeadRlvTitleSetting1 = content.findViewById<RemindLampView?>(R.id.myProfileHeadRlvTitleSetting1)?.also {
            it.setRemindLampType(RemindLampView.RemindLampEnum.DOT)
        }
        // Inflated with a null parent, so its layoutParams may be null. In that case a
        // MATCH_PARENT by WRAP_CONTENT set is created, and the width is then forced to
        // MATCH_PARENT either way so the header spans the list.
        val baseHeadView = layoutInflater.inflate(R.layout.activity_user_profile_head_fragment_v2, null, false)
        if (baseHeadView != null) {
            baseHeadView.layoutParams = (baseHeadView.layoutParams
                    ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
            val mActivity = activity
            // The header manager needs an Activity. If the fragment is detached, mBaseHeadView
            // stays null and the base-info binding calls later become no-ops.
            if (mActivity is Activity) {
                mBaseHeadView = UserHomeHeaderManager(mActivity).apply {
                    setView(baseHeadView.findViewById(R.id.myProfileHeadClBaseInfo))
                }
            }
            myProfileHeadTvMyAccountBeanNum = baseHeadView.findViewById(R.id.myProfileHeadTvMyAccountBeanNum)
            myProfileHeadTvMyAccountGoldCoinNum = baseHeadView.findViewById(R.id.myProfileHeadTvMyAccountGoldCoinNum)
            myProfileHeadTvMyAccountPackageNum = baseHeadView.findViewById(R.id.myProfileHeadTvMyAccountPackageNum)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClMyAccount)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClMyAccountBean)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClMyAccountGoldCoin)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClMyAccountPackage)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadWall)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersHelpFeedback)?.setOnClickListener(mOnBaseClickListener)
            clBanner = baseHeadView.findViewById(R.id.myProfileHeadClBanner)
            // A true ACTIVITY_USER_PROFILE_BANNER means the user closed the top banner (see
            // onReverseBannerSuccess), so it stays hidden. Otherwise the container and a loading
            // view are shown until the presenter reports the banner result.
            if (!BaseApplication.ACTIVITY_USER_PROFILE_BANNER) {
                clBanner?.visibility = View.VISIBLE
                loadingView = baseHeadView.findViewById(R.id.loadingView)
                loadingView?.visibility = View.VISIBLE
                activityUserProfileFragmentLlBannerView = baseHeadView.findViewById(R.id.activity_user_profile_fragment_ll_BannerView)
                mUserProfileBannerAdapter = UserProfileBannerAdapter(this)
                activityUserProfileFragmentLlBannerView?.setAdapter(mUserProfileBannerAdapter)
            } else {
                clBanner?.visibility = View.GONE
            }
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClRoomInfoRoom)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClRoomInfoWork)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClRoomInfoDraft)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClRoomInfoAlbum)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersLevelCharm)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersDressCollection)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersDress)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersMission)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersYacht)?.setOnClickListener(mOnBaseClickListener)
            myProfileHeadLavOthersYacht = baseHeadView.findViewById(R.id.myProfileHeadLavOthersYacht)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersVIP)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadClOthersWorkCp)?.setOnClickListener(mOnBaseClickListener)
            baseHeadView.findViewById<View?>(R.id.myProfileHeadWall)?.setOnClickListener(mOnBaseClickListener)
            myProfileHeadWallIconRemind = baseHeadView.findViewById(R.id.myProfileHeadWallIconRemind)
            val recyclerView = content.findViewById<RecyclerView?>(R.id.activity_user_profile_fragment_ll_RecyclerView)
            if (recyclerView != null) {
                // Stays false until the saved scroll offset has been applied, so offsets reported
                // during the first layout don't overwrite the value saved in config.
                needRollLocation = false
                // The bottom adapter receives the inflated header, so the header scrolls as part
                // of the list rather than sitting above it.
                mUserProfileBannerBottomAdapter = UserProfileBannerBottomAdapter(recyclerView.context, baseHeadView)
                recyclerView.addOnScrollListener(mOnScrollListener)
                recyclerView.adapter = mUserProfileBannerBottomAdapter
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
                val viewTreeObserver = recyclerView.viewTreeObserver
                // Runs once: it removes itself first, then scrolls by the saved distance once the
                // list has been laid out. For example, a saved 300 moves the list 300 px down,
                // back to where the user left it. Only after that are new offsets recorded.
                viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        CommonUtils.removeGlobalOnLayoutListener(recyclerView, this)
                        val scrollingDistance = BaseUserConfig.ins().RECORD_MY_PAGE_SCROLLING_DISTANCE
                        recyclerView.scrollBy(0, scrollingDistance)
                        needRollLocation = true
                    }
                })
            }
            mRecyclerView = recyclerView
            myProfileHeadTvMyAccountPackageRemind = baseHeadView.findViewById(R.id.myProfileHeadTvMyAccountPackageRemind)
            myProfileHeadClOthersDressCollectionRemind = baseHeadView.findViewById(R.id.myProfileHeadClOthersDressCollectionRemind)
            myProfileHeadClOthersDressRemind = baseHeadView.findViewById(R.id.myProfileHeadClOthersDressRemind)
            myProfileHeadClOthersMissionRemind = baseHeadView.findViewById(R.id.myProfileHeadClOthersMissionRemind)
            // Tile icons come from ObtainAppIconResUtil by position. The four room-info tiles use
            // function icons 0 to 3, and the other tiles use public icons 0 to 8 in the order set
            // below.
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClRoomInfoRoomIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.meFunctionVariableIconByPosition(context, 0))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClRoomInfoWorkIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.meFunctionVariableIconByPosition(context, 1))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClRoomInfoDraftIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.meFunctionVariableIconByPosition(context, 2))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClRoomInfoAlbumIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.meFunctionVariableIconByPosition(context, 3))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClOthersLevelCharmIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 0))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadWallIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 1))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClOthersDressCollectionIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 2))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClOthersDressIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 3))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClOthersMissionIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 4))
            }
            // If a bitmap exists for public position 5, the static image is shown and the Lottie
            // view is hidden with INVISIBLE, which keeps its space. With no bitmap the roles swap
            // and the animation is shown.
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadLavOthersYachtSrc)?.apply {
                ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 5)?.let {
                    visibility = View.VISIBLE
                    myProfileHeadLavOthersYacht?.visibility = View.INVISIBLE
                    setImageBitmap(it)
                } ?: let {
                    visibility = View.INVISIBLE
                    myProfileHeadLavOthersYacht?.visibility = View.VISIBLE
                }
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClOthersVIPIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 6))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClOthersWorkCpIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 7))
            }
            baseHeadView.findViewById<AppCompatImageView?>(R.id.myProfileHeadClOthersHelpFeedbackIcon)?.apply {
                setImageBitmap(ObtainAppIconResUtil.mePublicVariableIconByPosition(context, 8))
            }
            myProfileHeadRecommend = baseHeadView.findViewById<RecyclerBannerWithCustomScrollBarView?>(R.id.myProfileHeadRecommend)
                    ?.apply {
                        // Four items fill the inner width: max(width - paddings, 0) / 4, rounded.
                        // For example, 1080 px with 24 px padding on each side gives 1032 / 4 =
                        // 258 px. The width is zero before the first layout, so it is computed
                        // again here.
                        addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                            val recyclerView = recyclerview
                            val adapter = myProfileRecommendAdapter
                            adapter?.setItemWidth((Math.max(recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight, 0) / 4F).roundToInt())
                        }
                        val recyclerView = recyclerview
                        myProfileRecommendAdapter = UserProfileRecommendAdapter().apply {
                            setItemWidth((Math.max(recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight, 0) / 4F).roundToInt())
                            // A recommend item click opens its link in a web page and then reports
                            // the click with its banner id. Both steps are skipped if the fragment
                            // has no context.
                            setUserProfileRecommendListener { link, bannerId ->
                                this@UserProfileFragmentV2.context?.let {
                                    WebIntent.Builder(it)
                                            .setData(link)
                                            .build()
                                            .show()
                                    BannerClickedReport().reportBannerClicked(it, bannerId)
                                }
                            }
                        }
                        // Not null here, because it was assigned just above inside this apply
                        // block.
                        setAdapter(myProfileRecommendAdapter!!)
                    }
            // The guide is shown only when the helper allows it and this is not a first install.
            // Showing it clears the helper flag, so it appears once. On a first install the flag
            // is kept, so it can appear on a later start. llGuide is looked up only in this
            // branch.
            if (HelperUtils.getHelperAppInstance().canShowMoodCollectionGuide()) {
                llGuide = content.findViewById(R.id.llGuide)
                if (!AppUtils.isFirstInstall(context)) {
                    llGuide?.visibility = View.VISIBLE
                    HelperUtils.getHelperAppInstance().setCanShowMoodCollectionGuide(false)
                }
            }
        }

    }

    /**
     * Controls whether onScrolled saves the current offset to config as the distance to restore
     * next time.
     */
    internal var needRollLocation = false
    /**
     * RecyclerView滑动监听
     */
    private val mOnScrollListener = object : RecyclerView.OnScrollListener() {
        // Uses the total vertical offset rather than dy, so the title's fade depends on absolute
        // position and stays correct after scrollToPosition or the restoring scrollBy.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            activity?.let {
                if (checkRun(it)) {
                    val y = recyclerView.computeVerticalScrollOffset()
                    updateTopState(it, y, maxTopHeight)
                    if (needRollLocation) {
                        BaseUserConfig.ins().RECORD_MY_PAGE_SCROLLING_DISTANCE = y
                    }
                }
            }
        }
    }

    /**
     * 设置标题背景的渐变效果
     *
     * @param activity     用于获取颜色的上下文Activity
     * @param verticalPx   当前滑动的垂直方向的像素点
     * @param maxTopHeight 最大渐变距离
     */
    private fun updateTopState(activity: Activity, verticalPx: Int, maxTopHeight: Int) {
        // Offsets up to 5 leave the title transparent, and offsets above maxTopHeight make it
        // fully opaque. Between them, alpha grows linearly: with maxTopHeight 100 and offset 50
        // the rate is 0.5. If maxTopHeight is below 6, the middle range is empty and the title
        // jumps from transparent to opaque.
        when {
            6 <= verticalPx && verticalPx <= maxTopHeight -> {
                val rate = Math.abs(verticalPx * 1.0f) / maxTopHeight
                myProfileHeadTvTitle?.setTextColor(CommonUtils.changeAlpha(ContextCompat.getColor(activity, R.color.yc_80b), rate))
                myProfileHeadClTitle?.setBackgroundColor(CommonUtils.changeAlpha(ContextCompat.getColor(activity, R.color.white), rate))
            }
            verticalPx <= 5 -> {
                val color = ContextCompat.getColor(activity, R.color.transparent)
                myProfileHeadTvTitle?.setTextColor(color)
                myProfileHeadClTitle?.setBackgroundColor(color)
            }
            else -> {
                myProfileHeadTvTitle?.setTextColor(ContextCompat.getColor(activity, R.color.yc_80b))
                myProfileHeadClTitle?.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            }
        }
    }

    /**
     * Only event 52 is handled. It rebinds from cached config (null entity), posted through
     * runOnUiThread so the views are touched on the main thread whatever thread sent the event.
     */
    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
        if (eventId == 52) {
            if (checkRun(activity)) {
                activity?.runOnUiThread { bindViewData(null) }
            }
        }
    }

    /**
     * Any reminder change recomputes every dot, not only the one in the given info.
     */
    override fun onRemindChanged(info: RemindManager.RemindInfo?) {
        updateMeRemind()
    }

    override fun onPageIn() {}

    override fun onPageOut() {}


    /**
     * 滑动到顶部并刷新
     */
    override fun toTopAndRefresh() {
        // Does nothing while hidden or before the list exists. Otherwise it jumps to the top and
        // asks the presenter for fresh user data, which returns through onUserMsgSuccess or
        // onUserMsgError.
        if (isVisible) {
            mRecyclerView?.let {
                it.scrollToPosition(0)
                mPresenter.requestUserMsg(context)
            }
        }
    }

    /**
     * The online reminder request is made even when the entity is null. Binding happens only with
     * data while the fragment is visible. A hidden page keeps its older values until another bind.
     */
    override fun onUserMsgSuccess(userInformationEntity: UserInformationEntity?) {
        RemindManager.instance().requestOnline()
        if (userInformationEntity != null && isVisible) {
            bindViewData(userInformationEntity)
        }
    }

    /**
     * The error response still carries account data. The phone-bound flag is derived from whether
     * a telephone string is present, and the settings dot is refreshed to match.
     */
    override fun onUserMsgError(response: AccountManageResponseEntity?) {
        if (response != null) {
            BaseUserConfig.ins().setUserTelephoneBindState(!TextUtils.isEmpty(response.getTelphone()))
            updateUnbindTelephoneRemind()
        }
    }

    /**
     * Marks region handling as done, so bindViewData will not auto-detect a region. With no region
     * entity, the region picker opens for a result with request code 110.
     */
    override fun onViewStarted(forceShow: Boolean, regionCodesEntity: RegionCodesEntity?) {
        hasProcessRegionCode = true
        if (regionCodesEntity == null) {
            RegionModifyActivity.openForResult(this, 110, null)
        }
    }

    override fun onActivityRequest(localNameRes: Int) {}
    /**
     * Only stores the flag. initData and updateUnbindTelephoneRemind read it when they run.
     */
    override fun onSetArguments(isShow: Boolean) {
        hasTopBack = isShow
    }

    /**
     * When the user has not closed the banner, the adapter gets the data and the loading view is
     * hidden. The container stays visible only if the banner view exists and the list is
     * non-empty. Closing it sets the shared flag that initViewId reads, hides the container and
     * logs a "closeBanner" event.
     */
    override fun onReverseBannerSuccess(advertisementBeans: ArrayList<RoomMoreDialogAdvertisementEntity>?) {
        if (!BaseApplication.ACTIVITY_USER_PROFILE_BANNER) {
            mUserProfileBannerAdapter?.setData(advertisementBeans)
            loadingView?.visibility = View.GONE
            if (activityUserProfileFragmentLlBannerView == null || advertisementBeans == null || advertisementBeans.size == 0) {
                clBanner?.visibility = View.GONE
            } else {
                clBanner?.visibility = View.VISIBLE
                activityUserProfileFragmentLlBannerView?.setOnCloseClickListener(object : OnBaseClickListener() {
                    override fun onBaseClick(v: View) {
                        BaseApplication.ACTIVITY_USER_PROFILE_BANNER = true
                        clBanner?.visibility = View.GONE
                        BehaviorManager.ins().singleEvent("closeBanner")
                    }
                })
                activityUserProfileFragmentLlBannerView?.startAutoScroll(3000, 0)
            }
        } else {
            clBanner?.visibility = View.GONE
        }
    }

    override fun onReverseBannerBottomSuccess(advertisementBeans: ArrayList<RoomMoreDialogAdvertisementEntity>) {
        mUserProfileBannerBottomAdapter?.setData(advertisementBeans)
    }

    /**
     * A null or empty list hides the recommend row. Otherwise the row is shown and the adapter
     * gets the items.
     */
    override fun onReverseRecommendBannerPlay(recommendBannerPlay: ArrayList<BannerPlayItem>?) {
        if (recommendBannerPlay == null || recommendBannerPlay.isEmpty()) {
            myProfileHeadRecommend?.visibility = View.GONE
        } else {
            myProfileHeadRecommend?.visibility = View.VISIBLE
            myProfileRecommendAdapter?.setData(recommendBannerPlay)
        }
    }

    /**
     * Builds the recommend list from the JSON string cached in the helper, creating one
     * BannerPlayItem per array element. An empty string, an unparsable string or an empty array
     * yields null, which hides the row. initData calls this, so cached items appear before any
     * network result.
     */
    private fun onReverseRecommendBannerPlay() {
        val adv = HelperUtils.getHelperAppInstance().userProfileRecommendBanner
        var jsonArray = if (TextUtils.isEmpty(adv)) null else JsonUtils.getJSONArray(adv)
        val recommendBannerPlay = if (jsonArray != null && jsonArray.length() > 0) {
            ArrayList<BannerPlayItem>().apply {
                for (i in 0 until jsonArray.length()) {
                    add(BannerPlayItem(jsonArray.optJSONObject(i)))
                }
            }
        } else null

        onReverseRecommendBannerPlay(recommendBannerPlay)
    }

    /**
     * On failure, both the top banner container and the recommend row are hidden.
     */
    override fun onReverseBannerFailed() {
        clBanner?.visibility = View.GONE
        myProfileHeadRecommend?.visibility = View.GONE
    }

    /**
     * Forwarded to the listener set through setOnDrawerListener. Nothing happens if none was set.
     */
    override fun onReceivedOpenDrawer() {
        mOnDrawerListener?.onOpenDrawer()
    }

    /**
     * Detaches the scroll listener that initViewId added, so no further scroll offsets are saved
     * to config.
     */
    override fun onDestory() {
        mRecyclerView?.removeOnScrollListener(mOnScrollListener)
    }

    /**
     * Fills the page from cached data only. The title icon is chosen from hasTopBack at this
     * moment: a back arrow plus the extra settings icon when true, the settings icon alone when
     * false.
     */
    private fun initData() {
        bindViewData(null)
        onReverseRecommendBannerPlay()
        myProfileHeadIvTitleSetting?.setImageResource(if (hasTopBack) R.drawable.me_back else R.drawable.me_navigation_set)
        if (hasTopBack) {
            myProfileHeadIvTitleSetting1?.visibility = View.VISIBLE
        } else {
            myProfileHeadIvTitleSetting1?.visibility = View.GONE
        }
    }

    /**
     * Synchronized because it is reached from event notifications, presenter callbacks and
     * initData. With an entity, the header is bound from full user info and the backpack total is
     * saved to config. Without one, the header and backpack count come from config. The bean and
     * coin counts always come from config.
     */
    @Synchronized
    private fun bindViewData(userInformationEntity: UserInformationEntity?) {
        val activity = activity
        if (checkRun(activity)) {
            val config = BaseUserConfig.ins()
            val backpackTotal = if (userInformationEntity != null) {
                mBaseHeadView?.bindWholeInformation(userInformationEntity)
                config.setBackpackTotal(userInformationEntity.backpackTotal)
                userInformationEntity.backpackTotal.toString()
            } else {
                mBaseHeadView?.bindPanelEntity(config.toNewPanelUserEntity(), null)
                config.backpackTotal.toString() + ""
            }
            myProfileHeadTvTitle?.text = config.userNickname
            val font = Typeface.createFromAsset(activity?.assets, "fonts/Kelson Sans Bold.ttf")
            myProfileHeadTvMyAccountBeanNum?.text = config.getKdNum().toString() + ""
            myProfileHeadTvMyAccountGoldCoinNum?.text = config.getGoldCoinNum().toString() + ""
            myProfileHeadTvMyAccountPackageNum?.text = backpackTotal
            myProfileHeadTvMyAccountBeanNum?.typeface = font
            myProfileHeadTvMyAccountGoldCoinNum?.typeface = font
            myProfileHeadTvMyAccountPackageNum?.typeface = font
            // Auto-detection runs only with real user data, no stored region, and no earlier
            // handling. A region found from the device ICC is stored locally and sent to the
            // server. If none is found, the area picker is flagged to open next time. Either way
            // the flag blocks a second run.
            if (config.region == null && userInformationEntity != null && !hasProcessRegionCode) {
                var regionCodesGenerator = RegionCodesGenerator()
                var isOpenAreaModifyOnce = false
                val entity = regionCodesGenerator.findRegionCodeByDeviceICC(false, DeviceConfig.getDeviceICC())
                if (entity != null) {
                    isOpenAreaModifyOnce = true
                    config.region = entity
                    LoginData(activity).requestUpdateUserRegion(entity.brevityCode, true, null)
                }
                if (!isOpenAreaModifyOnce) {
                    config.setOpenAreaModifyNextTime(true)
                }
                hasProcessRegionCode = true
            }
            updateMeRemind()
        }
    }

    /**
     * True when any of the 14 decoration and reward reminder counts is exactly 1. A count of 2 or
     * more does not light the dot by itself.
     */
    private fun isDecorationRemind(): Boolean {
        val config = BaseUserConfig.ins()
        // 个人装扮 换肤
        return (config.getPanelDecorationRemindCount() == 1 || config.getCarDecorationRemindCount() == 1 || config.getPedantDecorationRemindCount() == 1 || config.getInMicQueueEffectRemindCount() == 1 || config.getOnMicQueueEffectRemindCount() == 1 || config.getChatBubbleRemindCount() == 1 || config.getProfileEffectRemindCount() == 1 || config.getPendantRewardRemindCount() == 1 || config.getCarRewardRemindCount() == 1 || config.getPanelRewardRemindCount() == 1 || config.getInMicQueueRewardRemindCount() == 1 || config.getOnMicQueueRewardRemindCount() == 1 || config.getChatBubbleRewardRemindCount() == 1 || config.getProfileRewardRemindCount() == 1)
    }

    /**
     * Skipped unless the activity is usable and the fragment is added. The package dot shows for
     * any non-zero count. The medal dot needs a value above 0. The mission dot shows when either
     * exchangeable tasks or daily bonus is above 0.
     */
    private fun updateMeRemind() {
        if (checkRun(getActivity()) && isAdded) {
            val config = BaseUserConfig.ins()
            updateUnbindTelephoneRemind()
            mBaseHeadView?.notifyRemindFollower(config.getFansNew())
            val backPackRemindTotalCount = config.getBackPackRemindTotalCount()
            myProfileHeadTvMyAccountPackageRemind?.visibility = if (backPackRemindTotalCount == 0) View.GONE else View.VISIBLE
            myProfileHeadClOthersDressCollectionRemind?.visibility = if (isDecorationRemind()) View.VISIBLE else View.GONE
            myProfileHeadWallIconRemind?.visibility = if (config.getNewMedalShow() > 0) View.VISIBLE else View.GONE
            myProfileHeadClOthersDressRemind?.visibility = if (config.getHasFreeBoxCount()) View.VISIBLE else View.GONE
            //本周任务
            myProfileHeadClOthersMissionRemind?.visibility = if (config.getCanExchangeTask() > 0 || config.getDailyTaskBonus() > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * The dot shows only when the profile's phone-bind flag and the helper's unbind flag are both
     * true. With a back arrow, settings lives on the second icon, so the second dot is lit.
     * Otherwise the first one is.
     */
    override fun updateUnbindTelephoneRemind() {
        val config = BaseUserConfig.ins()
        if (config.userTelephoneBindStateInProfile && HelperUtils.getHelperAppInstance().isUserProfileUnbindTelephone) {
            if (hasTopBack) {
                myProfileHeadRlvTitleSetting?.visibility = View.GONE
                myProfileHeadRlvTitleSetting1?.visibility = View.VISIBLE
            } else {
                myProfileHeadRlvTitleSetting?.visibility = View.VISIBLE
                myProfileHeadRlvTitleSetting1?.visibility = View.GONE
            }
        } else {
            myProfileHeadRlvTitleSetting?.visibility = View.GONE
            myProfileHeadRlvTitleSetting1?.visibility = View.GONE
        }
    }

    override fun receivedGuestCheckFail() {
        // State 2 is the failure state, whose click listener (set in onInitViews for guests)
        // retries the check.
        stateFrameLayout?.state = 2
    }

    override fun receivedGuestCheckSuccess() {
        // State 3 is the value showUserGuideDialog requires before it shows the guide.
        stateFrameLayout?.state = 3
    }

    override fun showUserGuideDialog() {
        // The guide shows only after the guest check has set state 3, and only if the activity is
        // usable, the guide was not shown before, and the user is logged in with isShowRegression
        // set. Showing it is recorded with the helper so it is not repeated.
        if (stateFrameLayout?.state == 3) {
            activity?.let { activity ->
                if (activity != null && checkRun(activity) &&
                        !HelperUtils.getHelperAppInstance().myProfileGuideShow) {
                    val config = BaseUserConfig.ins()
                    if (config.isLogin &&
                            config.isShowRegression) {
                        DialogHint.make(UserGuideDialog().apply { setDependentActivity(activity) }).show()
                        HelperUtils.getHelperAppInstance().setMyProfileGuideShow(1)
                    }
                }
            }
        }
    }

    interface OnDrawerListener {
        fun onOpenDrawer()
    }

    /**
     * Stores a single listener. A later call replaces the earlier one, and onReceivedOpenDrawer
     * uses whichever is current.
     */
    fun setOnDrawerListener(onDrawerListener: OnDrawerListener) {
        mOnDrawerListener = onDrawerListener
    }

    override fun scrollListToTop() {
        //不添加此方法会报错
    }

    /**
     * Returns a fixed jump target that does not depend on any state of this fragment.
     */
    @HomeRedirection.HomeJumpTarget
    override fun getNextHomeStartJumpTarget(): Int {
        return 70000
    }
}
