/*
 * Renders a family's home page from a FamilyInformationEntity that the presenter delivers, and
 * passes most taps back to the presenter. onInitViews looks up every view once and wires the
 * adapters and listeners. The presenter then drives the page through the onReceived* callbacks,
 * which move the outer StateFrameLayout between the loading, failed, success and empty states and,
 * on success, run the bindData* methods one after another. Most binders take an isMainTab flag and
 * a familyRecognition value derived from buttonStatus, and these two decide which sections, title
 * controls and bottom join bar appear. State that must persist between calls is kept in view tags
 * and in the measured width of the sponsor list.
 */
package com.pelnoren.chunk.controller.fragment.homepage.family.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.CommonUtils.fromHtml
import com.pelnoren.chunk.app.utils.DipPxConversion.dip2px
import com.pelnoren.chunk.app.utils.NumberUtil.formatNumber
import com.pelnoren.chunk.app.utils.NumberUtil.formatNumberReturnSplitNumberAndUnit
import com.pelnoren.chunk.app.utils.NumberUtil.longToInt
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TouchEnableRecyclerView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.ButtonStatus
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.FamilyRecognition
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.MemberRole
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.PlazaStatus
import com.pelnoren.chunk.controller.activity.family.FamilyConfig.hasFamily
import com.pelnoren.chunk.controller.adapter.family.FamilyRoomAdapter
import com.pelnoren.chunk.controller.adapter.family.home.FamilyHomeMemberAdapter
import com.pelnoren.chunk.controller.adapter.family.home.FamilyHomeSponsorAdapter
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeContract.IModel
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeContract.IPresenter
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeContract.IRequestFamilyBaseCallback
import com.pelnoren.chunk.controller.fragment.homepage.family.home.FamilyHomeContract.IView
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback.Action
import com.pelnoren.chunk.model.family.CallRewardConfigEntity
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.family.UserFamilyCounterEntity
import com.pelnoren.chunk.model.family.UserFamilyInfoEntity
import com.pelnoren.chunk.model.family.information.FamilyAnchorEntity
import com.pelnoren.chunk.model.family.information.FamilyCallInfoEntity
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.chunk.model.family.information.FamilyRecentActivitiesEntity
import com.pelnoren.chunk.model.family.information.FamilyRoomEntity
import com.pelnoren.chunk.model.family.information.FamilySettingEntity
import com.pelnoren.chunk.provideValidParent
import com.pelnoren.party.R

/**
 * MVP fragment that implements IView, so the presenter can push loading, success and failure
 * results into it, and Action, so a parent refresh control can trigger and mirror its loads.
 */
class FamilyHomeFragment : BaseMVPFrameFragment2<IPresenter, IModel>(), IView, Action {

    /**
     * Holds the family name shown in the title bar outside the main tab. bindDataTitle toggles it
     * against a scroll threshold, so it only becomes visible once the family name in the header
     * has scrolled out of view.
     */
    var mFamilyHomeTvFamilyTitle: TextView? = null
    private var mFamilyHomeClTitleLayout: View? = null
    private var mFamilyHomeIvBack: View? = null
    private var mFamilyHomeIvMoreOption: View? = null
    private var mFamilyHomeIvFamilyApply: View? = null
    /**
     * Badge next to the apply icon that shows the pending application count. bindDataTitle shows
     * it only when applyNum is above zero.
     */
    private var mFamilyHomeRlvFamilyApplyRemind: RemindLampView? = null
    private var mFamilyHomeIvFamilyPlaza: View? = null
    private var mFamilyHomeSvScrollView: ScrollView? = null
    /**
     * Outer state container for the whole page. Its currentState is also read by
     * retryRequestIfNeed, provideShouldShowBaseLoadingInSilenceMode and resumeLoading. This
     * fragment sets 1 while loading, 2 on failure, 3 on success and 4 for the recycled/empty page.
     */
    private var mFamilyHomeSflStateFrameLayout: StateFrameLayout? = null
    private var mFamilyHomeIvTitleBackgroundView: View? = null
    private var mFamilyHomeIvFamilyCover: ImageView? = null
    private var mFamilyHomeTvFamilyName: TextView? = null
    private var mFamilyHomeTvFamilyCode: TextView? = null
    private var mFamilyHomeTvFamilyMember: TextView? = null
    private var mFamilyHomeLlFamilyAnchor: View? = null
    private var mFamilyHomeCiFamilyAnchor1: ImageView? = null
    private var mFamilyHomeCiFamilyAnchor2: ImageView? = null
    private var mFamilyHomeCiFamilyAnchor3: ImageView? = null
    private var mFamilyHomeTvFamilyAnchorNum: TextView? = null
    private var mFamilyHomeTvFamilyWeekActiveNum: TextView? = null
    private var mFamilyHomeTvFamilyWeekActiveUnit: TextView? = null
    private var mFamilyHomeTvFamilyLevel: TextView? = null
    private var mFamilyHomePbFamilyLevel: ProgressBar? = null
    private var mFamilyHomeTvFamilyDetail: View? = null
    private var mFamilyHomeClFamilyCall: View? = null
    private var mFamilyHomeTvFamilyCallNum: TextView? = null
    /**
     * Horizontal sponsor (call reward) list. Its laid-out width is captured once into
     * mSponsorRecyclerViewWidth, and bindDataCall uses that width to size each item.
     */
    private var mFamilyHomeRvFamilyCallProgressView: RecyclerView? = null
    private var mFamilyHomeTvFamilyCall: View? = null
    private var mFamilyHomeCivFamilyCallRemind: View? = null
    private var mFamilyHomeTvFamilyIntroduction: TextView? = null
    private var mFamilyHomeIvFamilyIntroduction: View? = null
    private var mFamilyHomeClFamilyActivity: View? = null
    private var mFamilyHomeTvFamilyActivityName: TextView? = null
    private var mFamilyHomeTvFamilyActivityAnchor: TextView? = null
    private var mFamilyHomeIvFamilyActivityRunning: ImageView? = null
    private var mFamilyHomeTvFamilyActivityRunning: TextView? = null
    private var mFamilyHomeTvFamilyActivityNum: TextView? = null
    private var mFamilyHomeTvFamilyActivityDetail: View? = null
    private var mFamilyHomeTvFamilyActivityEmpty: View? = null
    /**
     * State container around the room list. It switches to 3 when rooms exist and to 4 when the
     * list is null or empty.
     */
    private var mFamilyHomeSflFamilyRoomFrameLayout: NestedStateFrameLayout? = null
    private var mFamilyHomeRvFamilyRoomRecyclerView: RecyclerView? = null
    private var mFamilyHomeTvFamilyRoomTitleNum: TextView? = null
    private var mFamilyHomeTvFamilyRoomBind: View? = null
    private var mFamilyHomeSflFamilyMemberFrameLayout: NestedStateFrameLayout? = null
    /**
     * Member grid with its own state container above it, filled by onReceivedHomeMemberSuccess
     * rather than by the base data.
     */
    private var mFamilyHomeRvFamilyMemberRecyclerView: TouchEnableRecyclerView? = null
    private var mFamilyHomeTvFamilyMemberAll: View? = null
    private var mFamilyHomeTvFamilyCreateDate: TextView? = null
    private var mFamilyHomeTvFamilyCreateDays: TextView? = null
    private var mFamilyHomeClFamilyBottomLayout: View? = null
    private var mFamilyHomeTvFamilyBottomLevel: TextView? = null
    private var mFamilyHomeTvFamilyBottomApplyJoin: TextView? = null
    private var mFamilyHomeVFamilyJoin: View? = null
    /**
     * Floating card showing the current user's own avatar, level, nickname, title and activity
     * scores. It is hidden in every non-success state.
     */
    private var mFamilyHomeClFamilyHomeFloatLayout: View? = null
    private var mFamilyHomeIvFamilyHomeFloatAvatar: ImageView? = null
    private var mFamilyHomeUlvFamilyHomeFloatLevel: UserLevelView? = null
    private var mFamilyHomeItvFamilyHomeFloatNickname: NicknameView? = null
    private var mFamilyHomeTvFamilyHomeFloatTitle: TextView? = null
    private var mFamilyHomeTvFamilyHomeFloatTotalActive: TextView? = null
    private var mFamilyHomeTvFamilyHomeFloatWeekActive: TextView? = null

    /**
     * Stays 0 until the global layout listener in onInitViews sees a positive width. bindDataCall
     * subtracts a 14dp margin from it and divides the rest among the bonus items, so a bind before
     * the first layout works from 0.
     */
    private var mSponsorRecyclerViewWidth = 0
    /**
     * The three adapters are created together with the fragment and attached to their
     * RecyclerViews in onInitViews. Later binds only call setData and setters on them.
     */
    private val mSponsorAdapter = FamilyHomeSponsorAdapter()
    private val mRoomAdapter = FamilyRoomAdapter()
    private val mMemberAdapter = FamilyHomeMemberAdapter()

    /**
     * Outside listener that is told when the base request succeeds or fails and when the presenter
     * asks to switch to the family plaza. It may be null, in which case those events go nowhere.
     */
    var mRequestFamilyBaseCallback: IRequestFamilyBaseCallback? = null

    /**
     * The base class is handed the presenter, layout and model through these three providers; this
     * class creates none of them itself.
     */
    override fun providePresenter(): IPresenter {
        return FamilyHomePresenter()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_family_home
    }

    override fun provideModel(): IModel {
        return FamilyHomeModel()
    }

    /**
     * Looks up every view and caches it in its field, attaches the shared mOnClickListener, and
     * sets up the layout managers, adapters and retry hooks. All later callbacks read these fields
     * through safe calls, so a view missing from the layout is skipped rather than crashing,
     * except where a !! is used.
     */
    override fun onInitViews(view: View) {
        mFamilyHomeIvTitleBackgroundView = view.findViewById(R.id.familyHome_iv_titleBackgroundView)
        mFamilyHomeClTitleLayout = view.findViewById(R.id.familyHome_cl_titleLayout)
        supportTitleView(mFamilyHomeClTitleLayout, true)
        // The back button starts INVISIBLE. bindDataTitle and showTitleOnNotSuccessStatus later
        // make it visible or hide it depending on the tab mode.
        mFamilyHomeIvBack = view.findViewById<View>(R.id.familyHome_iv_back)?.apply {
            visibility = View.INVISIBLE
            setOnClickListener(mOnClickListener)
        }
        mFamilyHomeTvFamilyTitle = view.findViewById(R.id.familyHome_tv_familyTitle)
        mFamilyHomeIvMoreOption = view.findViewById<View>(R.id.familyHome_iv_moreOption)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeIvFamilyApply = view.findViewById<View>(R.id.familyHome_iv_familyApply)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeRlvFamilyApplyRemind = view.findViewById(R.id.familyHome_rlv_familyApplyRemind)
        mFamilyHomeIvFamilyPlaza = view.findViewById<View>(R.id.familyHome_iv_familyPlaza)?.apply { setOnClickListener(mOnClickListener) }
        view.findViewById<View>(R.id.familyHome_ll_familyCode)?.setOnClickListener(mOnClickListener)
        view.findViewById<View>(R.id.familyHome_ll_familyMember)?.setOnClickListener(mOnClickListener)
        mFamilyHomeLlFamilyAnchor = view.findViewById<View>(R.id.familyHome_ll_familyAnchor)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeSvScrollView = view.findViewById(R.id.familyHome_sv_scrollView)
        // The retry button of the failed page re-requests the base data with the same arguments as
        // retryRequest, (true, false).
        mFamilyHomeSflStateFrameLayout = view.findViewById<StateFrameLayout>(R.id.familyHome_sfl_stateFrameLayout)?.apply {
            resetOnRetryListener {
                mPresenter.requestHomeBase(true, false)
            }
        }
        mFamilyHomeIvFamilyCover = view.findViewById<ImageView>(R.id.familyHome_iv_familyCover)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeTvFamilyName = view.findViewById(R.id.familyHome_tv_familyName)
        mFamilyHomeTvFamilyCode = view.findViewById(R.id.familyHome_tv_familyCode)
        mFamilyHomeTvFamilyMember = view.findViewById(R.id.familyHome_tv_familyMember)
        view.findViewById<View>(R.id.familyHome_ll_familyAnchor)?.setOnClickListener(mOnClickListener)
        mFamilyHomeCiFamilyAnchor1 = view.findViewById(R.id.familyHome_ci_familyAnchor1)
        mFamilyHomeCiFamilyAnchor2 = view.findViewById(R.id.familyHome_ci_familyAnchor2)
        mFamilyHomeCiFamilyAnchor3 = view.findViewById(R.id.familyHome_ci_familyAnchor3)
        mFamilyHomeTvFamilyAnchorNum = view.findViewById(R.id.familyHome_tv_familyAnchorNum)
        // The weekly active number and the level text both get the bundled bold font; the font is
        // created from assets each time onInitViews runs.
        mFamilyHomeTvFamilyWeekActiveNum = view.findViewById<TextView>(R.id.familyHome_tv_familyWeekActiveNum)?.apply {
            typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
        }
        mFamilyHomeTvFamilyWeekActiveUnit = view.findViewById(R.id.familyHome_tv_familyWeekActiveUnit)
        mFamilyHomeTvFamilyLevel = view.findViewById<TextView>(R.id.familyHome_tv_familyLevel)?.apply {
            typeface = Typeface.createFromAsset(context.assets, "fonts/Kelson Sans Bold.ttf")
        }
        mFamilyHomePbFamilyLevel = view.findViewById(R.id.familyHome_pb_familyLevel)
        mFamilyHomeTvFamilyDetail = view.findViewById<View>(R.id.familyHome_tv_familyDetail)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeClFamilyCall = view.findViewById(R.id.familyHome_cl_familyCall)
        mFamilyHomeTvFamilyCallNum = view.findViewById(R.id.familyHome_tv_familyCallNum)
        // The sponsor list scrolls horizontally. Its bonus taps go to
        // presenter.onFamilySponsorBonusClick with the item position.
        mFamilyHomeRvFamilyCallProgressView = view.findViewById<RecyclerView>(R.id.familyHome_rv_familyCallProgressView)?.also {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            mSponsorAdapter.setFamilyHomeSponsorClickListener(object : FamilyHomeSponsorAdapter.IFamilyHomeSponsorClickListener {
                override fun onBonusClick(position: Int) {
                    mPresenter.onFamilySponsorBonusClick(position)
                }
            })
            it.adapter = mSponsorAdapter
            //取消默认的更新动画
            it.itemAnimator = null
            // Keeps a reference to the RecyclerView so that the anonymous listener below can
            // unregister itself from that view's tree observer.
            val thisApply = it
            // Waits for the first layout pass that gives a positive width, stores that width and
            // then removes itself, so it records the width only once. Example: width 720px at
            // density 3 gives item width (720 − 42) / 3 = 226px when there are three bonus
            // entries.
            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val width = mFamilyHomeRvFamilyCallProgressView?.width ?: 0
                    if (width > 0) {
                        thisApply.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        mSponsorRecyclerViewWidth = width
                    }
                }
            })
        }
        // The call animation view and the call text share one branch of the click handler. That
        // branch reads the bonus list from the text view's tag.
        view.findViewById<View>(R.id.familyHome_lav_familyCall)?.setOnClickListener(mOnClickListener)
        mFamilyHomeTvFamilyCall = view.findViewById<View>(R.id.familyHome_tv_familyCall)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeCivFamilyCallRemind = view.findViewById(R.id.familyHome_civ_familyCallRemind)
        // The introduction text and its arrow get the click listener here. bindDataIntroduction
        // later removes both listeners when the text fits in two lines, and sets them again when
        // it does not.
        mFamilyHomeTvFamilyIntroduction = view.findViewById<TextView>(R.id.familyHome_tv_familyIntroduction)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeIvFamilyIntroduction = view.findViewById<View>(R.id.familyHome_iv_familyIntroduction)?.apply { setOnClickListener(mOnClickListener) }
        // The activity card is clickable by default. bindDataActivity clears this listener when
        // there is no recent activity and restores it otherwise.
        mFamilyHomeClFamilyActivity = view.findViewById<View>(R.id.familyHome_cl_familyActivity)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeTvFamilyActivityDetail = view.findViewById<View>(R.id.familyHome_tv_familyActivityDetail)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeTvFamilyActivityEmpty = view.findViewById(R.id.familyHome_tv_familyActivityEmpty)
        mFamilyHomeTvFamilyActivityName = view.findViewById(R.id.familyHome_tv_familyActivityName)
        mFamilyHomeTvFamilyActivityAnchor = view.findViewById(R.id.familyHome_tv_familyActivityAnchor)
        mFamilyHomeIvFamilyActivityRunning = view.findViewById(R.id.familyHome_iv_familyActivityRunning)
        mFamilyHomeTvFamilyActivityRunning = view.findViewById(R.id.familyHome_tv_familyActivityRunning)
        mFamilyHomeTvFamilyActivityNum = view.findViewById(R.id.familyHome_tv_familyActivityNum)
        mFamilyHomeTvFamilyRoomTitleNum = view.findViewById(R.id.familyHome_tv_familyRoomTitleNum)
        mFamilyHomeTvFamilyRoomBind = view.findViewById<View>(R.id.familyHome_tv_familyRoomBind)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeSflFamilyRoomFrameLayout = view.findViewById(R.id.familyHome_sfl_familyRoomFrameLayout)
        mFamilyHomeRvFamilyRoomRecyclerView = view.findViewById<RecyclerView>(R.id.familyHome_rv_familyRoomRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = mRoomAdapter
            itemAnimator = null
        }
        mFamilyHomeTvFamilyMemberAll = view.findViewById<View>(R.id.familyHome_tv_familyMemberAll)?.apply { setOnClickListener(mOnClickListener) }
        // Tapping the member section's failed page re-requests the member list through
        // presenter.onRequestMember(false), without reloading the whole page.
        mFamilyHomeSflFamilyMemberFrameLayout = view.findViewById<NestedStateFrameLayout>(R.id.familyHome_sfl_familyMemberFrameLayout)?.apply {
            setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    //失败按钮时重试
                    mPresenter.onRequestMember(false)
                }
            })
        }
        // Members are laid out four per row, vertically. Taps on a member's avatar reach
        // presenter.onAvatarClick through the adapter callback rather than through
        // mOnClickListener.
        mFamilyHomeRvFamilyMemberRecyclerView = view.findViewById<TouchEnableRecyclerView>(R.id.familyHome_rv_familyMemberRecyclerView)?.apply {
            layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            this.setTouchEnabled(false)
            mMemberAdapter.setIFamilyHomeMemberAdapter(object : FamilyHomeMemberAdapter.IFamilyHomeMemberAdapter {
                override fun onAvatarClick(userEntity: GroupUserEntity) {
                    mPresenter.onAvatarClick(userEntity)
                }
            })
            itemAnimator = null
            adapter = mMemberAdapter
        }
        mFamilyHomeTvFamilyCreateDate = view.findViewById(R.id.familyHome_tv_familyCreateDate)
        mFamilyHomeTvFamilyCreateDays = view.findViewById(R.id.familyHome_tv_familyCreateDays)
        mFamilyHomeClFamilyBottomLayout = view.findViewById(R.id.familyHome_cl_familyBottomLayout)
        mFamilyHomeVFamilyJoin = view.findViewById<View>(R.id.familyHome_v_familyJoin)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeTvFamilyBottomApplyJoin = view.findViewById(R.id.familyHome_tv_familyBottomApplyJoin)
        mFamilyHomeTvFamilyBottomLevel = view.findViewById(R.id.familyHome_tv_familyBottomLevel)
        mFamilyHomeClFamilyHomeFloatLayout = view.findViewById<View>(R.id.familyHome_cl_familyHomeFloatLayout)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeIvFamilyHomeFloatAvatar = view.findViewById<ImageView>(R.id.familyHome_iv_familyHomeFloatAvatar)?.apply { setOnClickListener(mOnClickListener) }
        mFamilyHomeUlvFamilyHomeFloatLevel = view.findViewById(R.id.familyHome_ulv_familyHomeFloatLevel)
        mFamilyHomeItvFamilyHomeFloatNickname = view.findViewById(R.id.familyHome_itv_familyHomeFloatNickname)
        mFamilyHomeTvFamilyHomeFloatTitle = view.findViewById(R.id.familyHome_tv_familyHomeFloatTitle)
        mFamilyHomeTvFamilyHomeFloatTotalActive = view.findViewById(R.id.familyHome_tv_familyHomeFloatTotalActive)
        mFamilyHomeTvFamilyHomeFloatWeekActive = view.findViewById(R.id.familyHome_tv_familyHomeFloatWeekActive)
    }

    /**
     * Shows the loading state. It hides the title background and the floating self card, adjusts
     * the title bar for the tab mode, sets the outer state to 1 and tells the parent refresh
     * control, if there is one, that a refresh is running.
     */
    override fun onReceivedDisplayHomeBaseLoading(mainTab: Boolean) {
        mFamilyHomeIvTitleBackgroundView?.visibility = View.INVISIBLE
        showTitleOnNotSuccessStatus(mainTab)
        mFamilyHomeClFamilyHomeFloatLayout?.visibility = View.INVISIBLE
        mFamilyHomeSflStateFrameLayout?.setState(1)
        provideValidParent()?.onReceivedRefresh()
    }

    /**
     * 初始化当前数据
     */
    override fun onReceivedHomeBaseSuccess(mainTab: Boolean,
                                           informationEntity: FamilyInformationEntity) {
        // Ends the parent's refresh with no error, shows the title background, switches the outer
        // state to 3 and notifies the outside callback, all before any section is bound.
        provideValidParent()?.onReceivedLoadFinish(false, false)
        mFamilyHomeIvTitleBackgroundView?.visibility = View.VISIBLE
        mFamilyHomeSflStateFrameLayout?.setState(3)
        mRequestFamilyBaseCallback?.onRequestSuccess()
        // The role is resolved once and passed to every binder that needs it. The title, activity
        // and float binders dereference it with !! on some paths, so it must not be null there.
        val memberRole = MemberRole.look(informationEntity.userInfo.role)
        val status = informationEntity.buttonStatus
        // Maps buttonStatus to the recognition value the binders test. Examples: 0 gives 2, 1
        // gives 1, 3 gives 0, and any other value such as 7 leaves −1. Only 1 unlocks the call
        // section, the apply icon for administrators and the owner's room counter.
        @FamilyRecognition var familyRecognition = -1
        when (status) {
            0 -> familyRecognition = 2
            1 -> familyRecognition = 1
            2, 3, 4, 5 -> familyRecognition = 0
            else -> {
            }
        }
        // Each binder fills its own section from a slice of the entity. bindDataTitle goes first,
        // but its scroll threshold is measured in a posted runnable that runs after this method
        // returns.
        bindDataTitle(mainTab, familyRecognition, memberRole, informationEntity.applyNum, informationEntity.familyEntity.name)
        bindDataFamilyBase(informationEntity.familyEntity, informationEntity.familySetting, informationEntity.familyCounter, informationEntity.anchorEntity)
        bindDataFamilyLevel(informationEntity.familyCounter, informationEntity.familyEntity.level, informationEntity.activeScoreOfLevel, informationEntity.activeScoreOfNextLevel, informationEntity.familyLevelUrl)
        bindDataCall(mainTab, familyRecognition, informationEntity.callInfoEntity)
        bindDataIntroduction(informationEntity.familyEntity.intro)
        bindDataActivity(mainTab, familyRecognition, memberRole, informationEntity.activitiesEntity.recentActivityNum, informationEntity.activitiesEntity)
        bindDataRooms(familyRecognition, memberRole, informationEntity.bindRooms, informationEntity.familySetting.maxRoomNum)
        bindDataFamilyCreate(informationEntity.dateOfCreate, informationEntity.daysOfCreate)
        bindDataApplyJoin(mainTab, informationEntity.buttonStatus, informationEntity.familySetting.isNeedApply, informationEntity.familySetting.levelRequirement)
        bindDataFloatMySelf(mainTab, familyRecognition, memberRole, informationEntity.userInfo)
    }

    /**
     * Ends the parent's refresh with the error flag set, hides the title background and self card,
     * and sets state 2, which retryRequestIfNeed and the silence-mode check both treat as a failed
     * page.
     */
    override fun onReceivedHomeBaseFail(isMainTab: Boolean) {
        provideValidParent()?.onReceivedLoadFinish(true, false)
        mFamilyHomeIvTitleBackgroundView?.visibility = View.INVISIBLE
        showTitleOnNotSuccessStatus(isMainTab)
        mFamilyHomeClFamilyHomeFloatLayout?.visibility = View.INVISIBLE
        mFamilyHomeSflStateFrameLayout?.setState(2)
        mRequestFamilyBaseCallback?.onRequestFail()
    }

    /**
     * The plaza switch is only forwarded to the outside callback; this fragment changes none of
     * its own views for it.
     */
    override fun onReceivedSwitchToFamilyPlaza() {
        mRequestFamilyBaseCallback?.onReceivedSwitchFamilyPlaza()
    }

    /**
     * 重新请求家族主页数据
     */
    fun retryRequest() {
        // Reloads the whole page with the same arguments as the outer retry button, regardless of
        // the current state.
        mPresenter.requestHomeBase(true, false)
    }

    /**
     * 上次请求失败时重新请求，否则更新当前家族信息
     */
    fun retryRequestIfNeed(family: FamilyEntity?) {
        // A failed page (state 2) triggers a full reload. Otherwise a non-null family is handed to
        // the presenter as an update. A null family on a page that has not failed does nothing.
        if (mFamilyHomeSflStateFrameLayout != null && mFamilyHomeSflStateFrameLayout!!.currentState == 2) {
            mPresenter.requestHomeBase(true, false)
        } else if (family != null) {
            mPresenter.updateSelfFamilyEntity(family)
        }
    }

    /**
     * Passes the flag straight to the presenter; this fragment keeps no copy of it.
     */
    fun setShowJoinSuccessDialogAfterShowDetail(showJoinSuccessDialog: Boolean) {
        mPresenter.setShowJoinSuccessDialogAfterShowDetail(showJoinSuccessDialog)
    }

    /**
     * Only the member section goes into its loading state; the outer page state is untouched.
     */
    override fun onReceivedHomeMemberLoading() {
        if (mFamilyHomeSflFamilyMemberFrameLayout != null) {
            mFamilyHomeSflFamilyMemberFrameLayout!!.setState(1)
        }
    }

    override fun onReceivedHomeMemberSuccess(members: ArrayList<GroupUserEntity>) {
        // An empty member list shows the empty page with the no-member text, and the adapter is
        // not given the empty list. A non-empty list switches to content first and then hands the
        // members to the adapter.
        if (members.isEmpty()) {
            if (mFamilyHomeSflFamilyMemberFrameLayout != null) {
                mFamilyHomeSflFamilyMemberFrameLayout!!.setState(4)
                val message = mFamilyHomeSflFamilyMemberFrameLayout!!.findViewById<TextView>(R.id.empty_tv_textView)
                message?.text = message?.context?.getString(R.string.family_member_empty_no_member)
            }
        } else {
            if (mFamilyHomeSflFamilyMemberFrameLayout != null) {
                mFamilyHomeSflFamilyMemberFrameLayout!!.setState(3)
            }
            mMemberAdapter.setData(members)
        }
    }

    /**
     * Shows the member section's failed page with an HTML-formatted message. Its retry listener,
     * set in onInitViews, requests the members again.
     */
    override fun onReceivedHomeMemberFail() {
        if (mFamilyHomeSflFamilyMemberFrameLayout != null) {
            mFamilyHomeSflFamilyMemberFrameLayout!!.setState(2)
            val textView = mFamilyHomeSflFamilyMemberFrameLayout!!.findViewById<TextView>(R.id.familyMemberError_tv_textView)
            textView?.text = fromHtml(textView?.resources?.getString(R.string.family_home_member_error)!!)
        }
    }

    /**
     * Uses the outer empty state 4 with its own icon and text instead of the failure state. The
     * silence-mode check and resumeLoading still treat state 4 like a failure.
     */
    override fun onReceivedHomeRecycled(isMainTab: Boolean) {
        mFamilyHomeIvTitleBackgroundView?.visibility = View.INVISIBLE
        showTitleOnNotSuccessStatus(isMainTab)
        mFamilyHomeClFamilyHomeFloatLayout?.visibility = View.INVISIBLE
        if (mFamilyHomeSflStateFrameLayout != null) {
            mFamilyHomeSflStateFrameLayout!!.setState(4)
            val imageView = mFamilyHomeSflStateFrameLayout!!.findViewById<ImageView>(R.id.emptyFamilyList_iv_icon)
            imageView?.setImageResource(R.drawable.public_new_empty)
            val textView = mFamilyHomeSflStateFrameLayout!!.findViewById<TextView>(R.id.emptyFamilyList_tv_text)
            textView?.text = textView?.context?.getString(R.string.family_home_recycle)
        }
    }

    /**
     * Refreshes the room section from a freshly loaded list. Unlike bindDataRooms, the owner
     * counter here depends only on the role and not on familyRecognition.
     */
    override fun onReceivedRoomSuccess(entity: FamilyInformationEntity, list: List<FamilyRoomEntity>) {
        val memberRole = MemberRole.look(entity.userInfo.role)
        // Example: an owner with 2 rooms out of a maximum of 3 sees the counter built from 2 and 3
        // and the bind button. At 3 of 3 the bind button is hidden.
        if (memberRole == MemberRole.Owner) {
            val roomNum = list.size
            mFamilyHomeTvFamilyRoomTitleNum?.text = mFamilyHomeTvFamilyRoomTitleNum!!.resources.getString(R.string.family_home_family_room_num, roomNum, entity.familySetting.maxRoomNum)
            mFamilyHomeTvFamilyRoomTitleNum?.visibility = View.VISIBLE
            mFamilyHomeTvFamilyRoomBind?.visibility = if (roomNum < entity.familySetting.maxRoomNum) View.VISIBLE else View.GONE
        } else {
            mFamilyHomeTvFamilyRoomTitleNum?.visibility = View.GONE
            mFamilyHomeTvFamilyRoomBind?.visibility = View.GONE
        }
        // An empty list is still passed to the adapter so that rooms from an earlier bind are
        // replaced. Role and callback are set only when there are rooms to show.
        if (list.isEmpty()) {
            mFamilyHomeSflFamilyRoomFrameLayout?.setState(4)
            mRoomAdapter.setData(list)
        } else {
            mFamilyHomeSflFamilyRoomFrameLayout?.setState(3)
            mRoomAdapter.setMemberRole(memberRole)
            mRoomAdapter.setFamilyRoomAdapter(mFamilyRoomAdapterCallback)
            mRoomAdapter.setData(list)
        }
    }

    /**
     * Forwards the changed family entity to the presenter, as retryRequestIfNeed does when the
     * page has not failed.
     */
    override fun onReceivedFamilyChange(family: FamilyEntity) {
        mPresenter!!.updateSelfFamilyEntity(family)
    }

    override fun onReceivedFamilyRoleChange(familyRole: GroupRoleEntity) {
        mPresenter.updateSelfFamilyRole(familyRole)
    }

    override fun onReceivedQuitFamilySuccess() {
    }

    /**
     * Only the header block (cover, name, nameplate, code, member count, anchors) is rebound.
     * Level, call, introduction and the other sections keep what was bound last.
     */
    override fun onReceivedUpdateFamilyEntity(isMainTab: Boolean, entity: FamilyInformationEntity) {
        bindDataFamilyBase(entity.familyEntity, entity.familySetting, entity.familyCounter, entity.anchorEntity)
    }

    /**
     * A role change rebinds only the sections whose visibility depends on role or recognition:
     * title, activity, rooms and the floating self card. The same buttonStatus-to-recognition
     * mapping as in onReceivedHomeBaseSuccess is used.
     */
    override fun onReceivedUpdateFamilyRole(mainTab: Boolean, informationEntity: FamilyInformationEntity) {
        val memberRole = MemberRole.look(informationEntity.userInfo.role)
        val status = informationEntity.buttonStatus
        @FamilyRecognition var familyRecognition = -1
        when (status) {
            0 -> familyRecognition = 2
            1 -> familyRecognition = 1
            2, 3, 4, 5 -> familyRecognition = 0
            else -> {
            }
        }
        bindDataTitle(mainTab, familyRecognition, memberRole, informationEntity.applyNum, informationEntity.familyEntity.name)
        bindDataActivity(mainTab, familyRecognition, memberRole, informationEntity.activitiesEntity.recentActivityNum, informationEntity.activitiesEntity)
        bindDataRooms(familyRecognition, memberRole, informationEntity.bindRooms, informationEntity.familySetting.maxRoomNum)
        bindDataFloatMySelf(mainTab, familyRecognition, memberRole, informationEntity.userInfo)
    }

    /**
     * Restyles the existing join button for a new status; a null status leaves it untouched. The
     * bar's height and its visibility are not recalculated here.
     */
    override fun onReceivedButtonStatusChanged(plazaStatus: PlazaStatus?) {
        if (plazaStatus != null) {
            mFamilyHomeVFamilyJoin?.background = ContextCompat.getDrawable(mFamilyHomeVFamilyJoin!!.context, plazaStatus.bgDrawableRes)
            if (mFamilyHomeTvFamilyBottomApplyJoin != null) {
                mFamilyHomeTvFamilyBottomApplyJoin?.text = mFamilyHomeTvFamilyBottomApplyJoin!!.resources.getString(plazaStatus.homeStringRes)
                mFamilyHomeTvFamilyBottomApplyJoin?.setTextColor(ContextCompat.getColor(mFamilyHomeTvFamilyBottomApplyJoin!!.context, plazaStatus.textColorRes))
            }
            // The level requirement line is hidden for any status other than Join or Apply; this
            // method never makes it visible.
            if (plazaStatus != PlazaStatus.Join && plazaStatus != PlazaStatus.Apply) {
                mFamilyHomeTvFamilyBottomLevel?.visibility = View.GONE
            }
        }
    }

    /**
     * True when the outer layout currently shows state 2 or 4. A missing layout gives null, which
     * equals neither value, so the result is false.
     */
    override fun provideShouldShowBaseLoadingInSilenceMode(): Boolean {
        return mFamilyHomeSflStateFrameLayout?.currentState == 2 || mFamilyHomeSflStateFrameLayout?.currentState == 4
    }

    /**
     * Configures the title bar for the tab mode, the member's recognition and role, and the
     * pending application count. Both modes keep the bar visible. In the main tab the back button
     * and title are hidden and the more-options icon is always shown; elsewhere the back button
     * and title show, and visitors lose the more-options icon.
     */
    private fun bindDataTitle(isMainTab: Boolean, @FamilyRecognition familyRecognition: Int, memberRole: MemberRole?,
                              applyNum: Int, familyName: String?) {
        if (isMainTab) {
            mFamilyHomeClTitleLayout?.visibility = View.VISIBLE
            mFamilyHomeIvBack?.visibility = View.GONE
            mFamilyHomeTvFamilyTitle?.visibility = View.GONE
            mFamilyHomeIvMoreOption?.visibility = View.VISIBLE
            if (mFamilyHomeIvFamilyApply != null) {
                // The apply icon appears only for recognition 1 and an administrator role, and
                // memberRole must be non-null on that path because of the !!. The badge
                // additionally needs applyNum > 0, so with 0 pending the icon shows without a
                // badge.
                if (familyRecognition == 1 && memberRole!!.isAdministrator()) {
                    var visibility = View.GONE
                    if (mFamilyHomeRlvFamilyApplyRemind != null) {
                        if (applyNum > 0) {
                            visibility = View.VISIBLE
                            mFamilyHomeRlvFamilyApplyRemind?.text = applyNum.toString()
                        }
                        mFamilyHomeRlvFamilyApplyRemind?.visibility = visibility
                    }
                    mFamilyHomeIvFamilyApply?.visibility = View.VISIBLE
                } else {
                    mFamilyHomeRlvFamilyApplyRemind?.visibility = View.GONE
                    mFamilyHomeIvFamilyApply?.visibility = View.GONE
                }
            }
            // In the main tab the scroll listener is removed, so the title never toggles while the
            // page scrolls.
            mFamilyHomeSvScrollView?.setOnScrollChangeListener(null)
        } else {
            mFamilyHomeClTitleLayout?.visibility = View.VISIBLE
            mFamilyHomeIvBack?.visibility = View.VISIBLE
            mFamilyHomeTvFamilyTitle?.visibility = View.VISIBLE
            mFamilyHomeIvMoreOption?.visibility = if (memberRole == MemberRole.visitor) View.GONE else View.VISIBLE
            if (mFamilyHomeIvFamilyApply != null) {
                if (familyRecognition == 1 && memberRole!!.isAdministrator()) {
                    var visibility = View.GONE
                    if (mFamilyHomeRlvFamilyApplyRemind != null) {
                        if (applyNum > 0) {
                            visibility = View.VISIBLE
                            mFamilyHomeRlvFamilyApplyRemind?.text = applyNum.toString()
                        }
                        mFamilyHomeRlvFamilyApplyRemind?.visibility = visibility
                    }
                    mFamilyHomeIvFamilyApply?.visibility = View.VISIBLE
                } else {
                    mFamilyHomeRlvFamilyApplyRemind?.visibility = View.GONE
                    mFamilyHomeIvFamilyApply?.visibility = View.GONE
                }
            }
            if (mFamilyHomeSvScrollView != null) {
                // Posted so that it runs after layout, when screen positions and the name's
                // measured height are available. It captures the threshold once per call to
                // bindDataTitle.
                mFamilyHomeSvScrollView?.post {
                    val familyNameLocation = IntArray(2)
                    mFamilyHomeTvFamilyName?.getLocationOnScreen(familyNameLocation)
                    val mainLocation = IntArray(2)
                    mFamilyHomeSflStateFrameLayout?.getLocationOnScreen(mainLocation)
                    // The threshold is the name's vertical offset from the outer state layout plus
                    // the name's height. Example: name at y=600, layout at y=200, height 60 gives
                    // 460. A scrollY of 300 keeps the title hidden, and from 460 on it shows.
                    val scrollY = familyNameLocation[1] - mainLocation[1] + (mFamilyHomeTvFamilyName?.measuredHeight ?: 0)
                    mFamilyHomeTvFamilyTitle?.run {
                        this.text = familyName
                        visibility = if (mFamilyHomeSvScrollView?.scrollY ?: 0 < scrollY) View.INVISIBLE else View.VISIBLE
                    }
                    // Each scroll compares the new offset with the threshold captured above. The
                    // threshold is not remeasured if the header changes size until bindDataTitle
                    // runs again.
                    mFamilyHomeSvScrollView?.setOnScrollChangeListener { _, _, newScrollY, _, _ ->
                        mFamilyHomeTvFamilyTitle?.visibility = if (newScrollY < scrollY) View.INVISIBLE else View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Binds the header: the cover with 10dp rounded corners, the name with its nameplate, the
     * family code, the member count against the maximum, and up to three anchor avatars with the
     * total anchor count.
     */
    private fun bindDataFamilyBase(family: FamilyEntity, familySetting: FamilySettingEntity,
                                   familyCounter: UserFamilyCounterEntity, anchorEntity: FamilyAnchorEntity) {
        ImageLoader.ins().displayImage(family.cover, mFamilyHomeIvFamilyCover,
                LoadImageUtils.getBuilder(R.drawable.default_load).displayer(RoundedBitmapDisplayer(dip2px(10f))).build()
        )
        mFamilyHomeTvFamilyName?.let {
            it.text = family.name
            val nameView = it
            // A new FamilyNameplateView is created on each bind but never attached to the
            // hierarchy. When its content loads, it is measured unconstrained, laid out at its own
            // size, drawn into an ARGB_8888 bitmap, and that bitmap becomes the right-hand
            // compound drawable of the name.
            FamilyNameplateView(it.context).apply {
                mIOnFamilyNameplateClickListener = object : FamilyNameplateView.IOnFamilyNameplateClickListener { override fun onFamilyNameplateLoadSuccess() {
                    // 将铭牌绘制到家族名称的右侧
                    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    // A zero measured width or height skips the drawing, so the name keeps
                    // whatever drawable it had before.
                    if (measuredWidth > 0 && measuredHeight > 0) {
                        layout(0, 0, measuredWidth, measuredHeight)
                        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
                        draw(Canvas(bitmap))
                        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapDrawable(nameView.resources, bitmap), null)
                    }
                } }
                // The load starts only after the listener is assigned, so a load that finishes
                // quickly still reaches the callback.
                loadResById(family.level, family.nameplateText, family.nameplateID)
            }
        }
        mFamilyHomeTvFamilyCode?.text = family.familyCode.toString()
        // The member count is formatted from the current member number and the setting's maximum.
        mFamilyHomeTvFamilyMember?.text = mFamilyHomeTvFamilyMember?.context?.getString(R.string.input_statistics_text, familyCounter.memberNum, familySetting.maxMemberNum)
        // A null or empty anchor list hides the whole anchor row. Otherwise all three avatar slots
        // are hidden first and then refilled in order, so a shorter list leaves the later slots
        // hidden. Example: 2 anchors show slots 1 and 2 and hide slot 3.
        if (anchorEntity.anchors.isNullOrEmpty()) {
            mFamilyHomeLlFamilyAnchor?.visibility = View.GONE
        } else {
            mFamilyHomeLlFamilyAnchor?.visibility = View.VISIBLE
            mFamilyHomeCiFamilyAnchor1?.visibility = View.GONE
            mFamilyHomeCiFamilyAnchor2?.visibility = View.GONE
            mFamilyHomeCiFamilyAnchor3?.visibility = View.GONE
            val options = LoadImageUtils.getBuilder(R.drawable.default_load).displayer(CircleBitmapDisplayer()).build()
            // Anchors after the third are not drawn; they are counted only through anchorNum.
            for ((index, anchor) in anchorEntity.anchors.orEmpty().withIndex()) {
                if (index == 0) {
                    mFamilyHomeCiFamilyAnchor1?.visibility = View.VISIBLE
                    ImageLoader.ins().displayImage(anchor.portrait, mFamilyHomeCiFamilyAnchor1, options)
                } else if (index == 1) {
                    mFamilyHomeCiFamilyAnchor2?.visibility = View.VISIBLE
                    ImageLoader.ins().displayImage(anchor.portrait, mFamilyHomeCiFamilyAnchor2, options)
                } else if (index == 2) {
                    mFamilyHomeCiFamilyAnchor3?.visibility = View.VISIBLE
                    ImageLoader.ins().displayImage(anchor.portrait, mFamilyHomeCiFamilyAnchor3, options)
                }
            }
            // The count comes from anchorEntity.anchorNum, not from the size of the list, so it
            // can exceed the three avatars shown.
            mFamilyHomeTvFamilyAnchorNum?.text = fromHtml(mFamilyHomeTvFamilyAnchorNum!!.context, R.string.family_home_anchor_num, anchorEntity.anchorNum)
        }
    }

    /**
     * Fills the weekly activity number and unit, the level label, and a progress bar over the
     * current level band. It also stores the level URL on the detail view.
     */
    private fun bindDataFamilyLevel(familyCounter: UserFamilyCounterEntity, level: Int, activeScoreOfLevel: Long, activeScoreOfNextLevel: Long, familyLevelUrl: String?) {
        if (mFamilyHomeTvFamilyWeekActiveNum != null) {
            // The helper splits the score into a number part and a unit part. weeks is used with
            // !!, so it must be non-null with at least two entries, and the unit view is hidden
            // when the second entry is empty.
            val weeks = formatNumberReturnSplitNumberAndUnit(mFamilyHomeTvFamilyWeekActiveNum!!.context, familyCounter.activeScoreOfWeek)
            mFamilyHomeTvFamilyWeekActiveNum?.text = weeks?.get(0)
            mFamilyHomeTvFamilyWeekActiveUnit?.text = weeks?.get(1)
            mFamilyHomeTvFamilyWeekActiveUnit?.visibility = if (weeks!![1].isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        mFamilyHomeTvFamilyLevel?.text = mFamilyHomeTvFamilyLevel?.context?.getString(R.string.level_formatter, level, "")
        if (mFamilyHomePbFamilyLevel != null) {
            // When the next level's score is 0, the bar is drawn full: max and progress both take
            // the first converted value.
            if (activeScoreOfNextLevel == 0L) {
                val nums = longToInt(familyCounter.activeScoreOfTotal, activeScoreOfNextLevel)
                mFamilyHomePbFamilyLevel?.max = nums[0]
                mFamilyHomePbFamilyLevel?.progress = nums[0]
            } else {
                // Progress is measured within the current level band. Example: total 1500, level
                // start 1000, next level 2000 gives progress 500 out of a max of 1000, a half-full
                // bar. longToInt's first result feeds progress and its second feeds max.
                val nums = longToInt(familyCounter.activeScoreOfTotal - activeScoreOfLevel, activeScoreOfNextLevel - activeScoreOfLevel)
                mFamilyHomePbFamilyLevel?.max = nums[1]
                mFamilyHomePbFamilyLevel?.progress = nums[0]
            }
        }
        // The level URL is stored as the detail view's tag, replacing the value from the previous
        // bind.
        mFamilyHomeTvFamilyDetail?.tag = familyLevelUrl
    }

    /**
     * Shows the call section only for recognition 1 and fills it only while the section is
     * visible. It sets today's call count, the sponsor items, the bonus list kept in a tag, and a
     * reminder dot.
     */
    private fun bindDataCall(isMainTab: Boolean, @FamilyRecognition familyRecognition: Int, callInfoEntity: FamilyCallInfoEntity) {
        val visibility = if (familyRecognition == 1) View.VISIBLE else View.GONE
        if (isMainTab) {
            mFamilyHomeClFamilyCall?.visibility = visibility
        } else {
            mFamilyHomeClFamilyCall?.visibility = visibility
        }
        if (mFamilyHomeClFamilyCall != null && mFamilyHomeClFamilyCall!!.visibility == View.VISIBLE) {
            mFamilyHomeTvFamilyCallNum?.text = fromHtml(mFamilyHomeTvFamilyCallNum!!.context, R.string.family_home_call_today_num, callInfoEntity.timesOfAll)
            //减去左右两边的页边距
            val itemWidth = mSponsorRecyclerViewWidth - dip2px(14f)
            // A null bonus list counts as one item, so a single item gets the whole width.
            // Example: a width of 720px minus 42px, shared by 3 bonuses, gives 226px each.
            mSponsorAdapter.setItemWidth(itemWidth / (callInfoEntity.bonus?.size ?: 1))
            mSponsorAdapter.setData(callInfoEntity.timesOfAll, callInfoEntity.bonus)
            // The bonus list is stored on the call text view so the click handler can read it
            // back, whichever of the two call views was tapped.
            mFamilyHomeTvFamilyCall?.tag = callInfoEntity.bonus
            // The reminder dot follows the notification flag on every bind.
            mFamilyHomeCivFamilyCallRemind?.visibility = if (callInfoEntity.notification) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sets the introduction text and estimates whether it needs more than two lines. Only when it
     * does, the text and arrow become tappable, and the text starts collapsed.
     */
    private fun bindDataIntroduction(intro: String) {
        if (mFamilyHomeTvFamilyIntroduction != null) {
            mFamilyHomeTvFamilyIntroduction?.text = intro
            // The width is read immediately after setting the text, so it is the width from the
            // last completed layout.
            val halfWidth = mFamilyHomeTvFamilyIntroduction!!.measuredWidth
            // 估算简介按行排列后所占的宽度，超过两行时可展开收起
            var width = 0f
            // Sums the widths of the lines split at line breaks. Before each line after the first,
            // it adds the view width minus that line's width modulo the view width. Example: view
            // 300, widths 250, 250, 250 gives 250, then 300, then 550, then 600, then 850; 850 is
            // more than 600, so the text is expandable.
            for ((index, s) in intro.split("\n").withIndex()) {
                val w = mFamilyHomeTvFamilyIntroduction!!.paint.measureText(s)
                if (index != 0) {
                    width += halfWidth - w % halfWidth
                }
                width += w
            }
            // A total above two view widths counts as more than two lines, and the collapsed state
            // with the arrow at 90° is applied.
            if (width > 2 * mFamilyHomeTvFamilyIntroduction!!.measuredWidth) {
                mFamilyHomeTvFamilyIntroduction?.setOnClickListener(mOnClickListener)
                mFamilyHomeIvFamilyIntroduction?.run {
                    visibility = View.VISIBLE
                    setOnClickListener(mOnClickListener)
                }
                updateFamilyIntroductionStretchAndShrink(false)
            } else {
                // For short text, both listeners are removed and the arrow is hidden, so taps do
                // nothing.
                mFamilyHomeTvFamilyIntroduction?.setOnClickListener(null)
                mFamilyHomeIvFamilyIntroduction?.run {
                    visibility = View.GONE
                    setOnClickListener(null)
                }
            }
        }
    }

    /**
     * Binds the recent activity card: an empty state, or the title, anchors, timing and count of
     * the latest activity.
     */
    private fun bindDataActivity(isMainTab: Boolean, @FamilyRecognition familyRecognition: Int, memberRole: MemberRole?,
                                 recentActivityNum: Int, activitiesEntity: FamilyRecentActivitiesEntity) {
        if (isMainTab) {
            mFamilyHomeClFamilyActivity?.visibility = View.VISIBLE
        } else {
            // Outside the main tab the card shows for a member (recognition 1), for any
            // non-visitor role, or when there has been any recent activity. Only a visitor with no
            // recent activity loses it.
            mFamilyHomeClFamilyActivity?.visibility = if (familyRecognition == 1 || memberRole != MemberRole.visitor || recentActivityNum > 0) View.VISIBLE else View.GONE
        }
        if (mFamilyHomeClFamilyActivity != null && mFamilyHomeClFamilyActivity!!.visibility == View.VISIBLE) {
            // With no recent activity, the card is not clickable and only the empty text shows.
            // The detail link shows for administrators only, and memberRole must be non-null here
            // because of the !!.
            if (activitiesEntity.recentActivityNum <= 0) {
                mFamilyHomeClFamilyActivity?.setOnClickListener(null)
                mFamilyHomeTvFamilyActivityEmpty?.visibility = View.VISIBLE
                mFamilyHomeTvFamilyActivityDetail?.visibility = if (memberRole!!.isAdministrator()) View.VISIBLE else View.GONE
                mFamilyHomeTvFamilyActivityName?.visibility = View.GONE
                mFamilyHomeTvFamilyActivityAnchor?.visibility = View.GONE
                mFamilyHomeIvFamilyActivityRunning?.visibility = View.GONE
                mFamilyHomeTvFamilyActivityRunning?.visibility = View.GONE
                mFamilyHomeTvFamilyActivityNum?.visibility = View.GONE
            } else {
                mFamilyHomeClFamilyActivity?.setOnClickListener(mOnClickListener)
                mFamilyHomeTvFamilyActivityEmpty?.visibility = View.GONE
                mFamilyHomeTvFamilyActivityDetail?.visibility = View.GONE
                val familyRecentActivity = activitiesEntity.recentActivity
                if (mFamilyHomeTvFamilyActivityName != null) {
                    mFamilyHomeTvFamilyActivityName?.visibility = View.VISIBLE
                    mFamilyHomeTvFamilyActivityName?.text = familyRecentActivity.title
                }
                if (mFamilyHomeTvFamilyActivityAnchor != null) {
                    mFamilyHomeTvFamilyActivityAnchor?.visibility = View.VISIBLE
                    // Builds the label from a prefix string followed by the anchor names. A single
                    // anchor is appended in full whatever its length. Several anchors are joined
                    // with '&', and each name longer than 5 characters is cut to its first 5 and
                    // wrapped by the mood_edit_more format. A null list leaves only the prefix.
                    val builder = StringBuilder(mFamilyHomeTvFamilyActivityAnchor?.context?.getString(R.string.family_home_recent_activity_anchor).toString())
                    val anchors = familyRecentActivity.anchors
                    // Example: ["Alice", "Bartholomew"] gives prefix + "Alice" + "&" + the
                    // formatted "Barth". The 5-character cut counts UTF-16 code units.
                    if (anchors == null || anchors.size != 1) {
                        if (anchors != null) {
                            for (index in anchors.indices) {
                                val anchor = anchors[index]
                                if (index != 0) {
                                    builder.append('&')
                                }
                                if (anchor.length <= 5) {
                                    builder.append(anchor)
                                } else {
                                    builder.append(mFamilyHomeTvFamilyActivityAnchor?.context?.getString(R.string.mood_edit_more, anchor.substring(0, 5)))
                                }
                            }
                        }
                    } else {
                        builder.append(anchors[0])
                    }
                    mFamilyHomeTvFamilyActivityAnchor?.text = builder
                }
                // Both times are compared with the server time derived from local time. If the
                // start is still ahead, the running icon is hidden and a range from start (month,
                // day and time) to end (time only) is shown.
                if (familyRecentActivity.startTime > TimeFormat.getServerTimeByLocal()) {
                    mFamilyHomeIvFamilyActivityRunning?.run {
                        visibility = View.GONE
                        clearAnimation()
                    }
                    mFamilyHomeTvFamilyActivityRunning?.run {
                        visibility = View.VISIBLE
                        setTextColor(ContextCompat.getColor(context, R.color.design_70b))
                        text = resources.getString(R.string.tilde, TimeFormat.getTime(familyRecentActivity.startTime.toLong(), TimeFormat.Pattern.MM_dd_HH_mm), TimeFormat.getTime(familyRecentActivity.endTime.toLong(), TimeFormat.Pattern.HH_mm))
                    }
                } else if (familyRecentActivity.endTime > TimeFormat.getServerTimeByLocal()) {
                    // The activity is running when it has started but not ended. The icon is shown
                    // and its frame animation started if its drawable is an AnimationDrawable.
                    mFamilyHomeIvFamilyActivityRunning?.run {
                        visibility = View.VISIBLE
                        val drawable = drawable
                        if (drawable is AnimationDrawable) {
                            drawable.start()
                        }
                    }
                    mFamilyHomeTvFamilyActivityRunning?.run {
                        visibility = View.VISIBLE
                        setTextColor(ContextCompat.getColor(context, R.color.design_main_v2))
                        text = context.getString(R.string.family_home_recent_activity_running)
                    }
                } else {
                    // The activity is over when the end time is not after the server time, and
                    // both the icon and the status text are hidden.
                    mFamilyHomeIvFamilyActivityRunning?.visibility = View.GONE
                    mFamilyHomeTvFamilyActivityRunning?.run {
                        visibility = View.GONE
                        text = ""
                    }
                }
                // The recent activity count is always shown in this branch.
                mFamilyHomeTvFamilyActivityNum?.run {
                    visibility = View.VISIBLE
                    text = resources.getString(R.string.family_home_recent_activity_num, activitiesEntity.recentActivityNum)
                }
            }
        }
    }

    /**
     * Shows the owner's room counter and bind button only for recognition 1 with the Owner role,
     * then fills the room list or shows its empty state.
     */
    private fun bindDataRooms(@FamilyRecognition familyRecognition: Int, memberRole: MemberRole?,
                              bindRooms: List<FamilyRoomEntity>?, maxRoomNum: Int) {
        // A null room list counts as 0. Example: 1 room with a maximum of 2 shows the counter and
        // the bind button; at the maximum the button is hidden.
        if (familyRecognition == 1 && memberRole == MemberRole.Owner) {
            val roomNum = if (bindRooms != null) bindRooms.size else 0
            mFamilyHomeTvFamilyRoomTitleNum?.text = mFamilyHomeTvFamilyRoomTitleNum?.resources?.getString(R.string.family_home_family_room_num, roomNum, maxRoomNum)
            mFamilyHomeTvFamilyRoomTitleNum?.visibility = View.VISIBLE
            mFamilyHomeTvFamilyRoomBind?.visibility = if (roomNum < maxRoomNum) View.VISIBLE else View.GONE
        } else {
            mFamilyHomeTvFamilyRoomTitleNum?.visibility = View.GONE
            mFamilyHomeTvFamilyRoomBind?.visibility = View.GONE
        }
        // A null or empty list is passed to the adapter as an empty list so that old rooms clear,
        // and the section switches to state 4.
        if (bindRooms == null || bindRooms.isEmpty()) {
            mRoomAdapter?.setData(bindRooms ?: arrayListOf())
            mFamilyHomeSflFamilyRoomFrameLayout?.setState(4)
        } else {
            // Role and callback are given to the adapter before the data, so items built from the
            // new list see the current role.
            mFamilyHomeSflFamilyRoomFrameLayout?.setState(3)
            mRoomAdapter?.setMemberRole(memberRole)
            mRoomAdapter?.setFamilyRoomAdapter(mFamilyRoomAdapterCallback)
            mRoomAdapter?.setData(bindRooms)
        }
    }

    /**
     * Shared by bindDataRooms and onReceivedRoomSuccess. It sends room taps to
     * presenter.onEnterRoomClick and unbind taps to presenter.onUnbindRoomClick.
     */
    private val mFamilyRoomAdapterCallback =
        object : FamilyRoomAdapter.IFamilyRoomAdapter {
            override fun onRoomClick(roomEntity: FamilyRoomEntity) {
                mPresenter.onEnterRoomClick(roomEntity)
            }
            override fun onRoomUnbindClick(roomEntity: FamilyRoomEntity) {
                mPresenter.onUnbindRoomClick(roomEntity)
            }
        }

    /**
     * Shows the bottom join bar only outside the main tab. There it needs a buttonStatus for which
     * hasFamily is false and that PlazaStatus.look resolves to a non-null status. It then styles
     * the button and sizes the bar for an optional level requirement line.
     */
    private fun bindDataApplyJoin(isMainTab: Boolean, @ButtonStatus buttonStatus: Int,
                                  isNeedApply: Boolean, levelRequirement: Int) {
        val status = PlazaStatus.look(buttonStatus)
        if (isMainTab) {
            mFamilyHomeClFamilyBottomLayout?.visibility = View.GONE
        } else {
            mFamilyHomeClFamilyBottomLayout?.visibility = if (!hasFamily(buttonStatus) && status != null) View.VISIBLE else View.GONE
        }
        if (mFamilyHomeClFamilyBottomLayout != null && mFamilyHomeClFamilyBottomLayout!!.visibility == View.VISIBLE) {
            mFamilyHomeVFamilyJoin?.run {
                // The button's tag records whether joining needs an application. The click handler
                // itself calls onJoinFamilyClick without reading the tag.
                tag = isNeedApply
                if (status != null) background = ContextCompat.getDrawable(context, status.bgDrawableRes)
            }
            if (mFamilyHomeTvFamilyBottomApplyJoin != null && status != null) {
                mFamilyHomeTvFamilyBottomApplyJoin?.text = mFamilyHomeTvFamilyBottomApplyJoin?.resources?.getString(status.homeStringRes)
                mFamilyHomeTvFamilyBottomApplyJoin?.setTextColor(ContextCompat.getColor(mFamilyHomeTvFamilyBottomApplyJoin!!.context, status.textColorRes))
            }
            // The level line shows only for Join or Apply with levelRequirement > 0. Example:
            // Apply with a requirement of 5 shows the line with 5 and a 70dp bar; a requirement of
            // 0 hides the line and gives a 60dp bar.
            var isShowLevel = false
            if (status == PlazaStatus.Join || status == PlazaStatus.Apply) {
                if (mFamilyHomeTvFamilyBottomLevel != null) {
                    if (levelRequirement > 0) {
                        isShowLevel = true
                        mFamilyHomeTvFamilyBottomLevel?.visibility = View.VISIBLE
                        mFamilyHomeTvFamilyBottomLevel?.text = mFamilyHomeTvFamilyBottomLevel?.resources?.getString(R.string.family_home_join_level, levelRequirement)
                    } else {
                        mFamilyHomeTvFamilyBottomLevel?.visibility = View.GONE
                    }
                }
            } else {
                mFamilyHomeTvFamilyBottomLevel?.visibility = View.GONE
            }
            // The bar's height is reassigned on each bind and written back through layoutParams so
            // that it takes effect.
            mFamilyHomeClFamilyBottomLayout?.run {
                val layoutParams = layoutParams
                layoutParams.height = dip2px(this.context, if (isShowLevel) 70f else 60f)
                this.layoutParams = layoutParams
            }
        }
    }

    /**
     * Shows the floating self card always in the main tab, and elsewhere only for recognition 1
     * with a non-visitor role.
     */
    private fun bindDataFloatMySelf(isMainTab: Boolean, @FamilyRecognition familyRecognition: Int, memberRole: MemberRole?,
                                    userInfo: UserFamilyInfoEntity) {
        if (isMainTab) {
            mFamilyHomeClFamilyHomeFloatLayout?.visibility = View.VISIBLE
        } else {
            mFamilyHomeClFamilyHomeFloatLayout?.visibility = if (familyRecognition == 1 && memberRole != MemberRole.visitor) View.VISIBLE else View.GONE
        }
        if (mFamilyHomeClFamilyHomeFloatLayout != null && mFamilyHomeClFamilyHomeFloatLayout!!.visibility == View.VISIBLE) {
            val options = LoadImageUtils.getBuilder(R.drawable.default_load).displayer(CircleBitmapDisplayer()).build()
            // Avatar, level and nickname come from the signed-in user's global config. Title and
            // activity scores come from the family-specific userInfo.
            val entity = BaseUserConfig.ins()
            ImageLoader.ins().displayImage(entity.userPortrait, mFamilyHomeIvFamilyHomeFloatAvatar, options)
            mFamilyHomeUlvFamilyHomeFloatLevel?.setUserLevel(entity.level)
            mFamilyHomeItvFamilyHomeFloatNickname?.setNickname(entity.newUserEntity())
            mFamilyHomeTvFamilyHomeFloatTitle?.run {
                // The role's background resource is applied to the title, and memberRole must be
                // non-null here because of the !!. The title is hidden when userInfo.title is null
                // or empty.
                setBackgroundResource(memberRole!!.bgResId)
                text = userInfo.title
                visibility = if (userInfo.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            mFamilyHomeTvFamilyHomeFloatTotalActive?.run {
                text = resources.getString(R.string.family_home_total_active_num, formatNumber(context, userInfo.activeScoreOfTotal))
            }
            mFamilyHomeTvFamilyHomeFloatWeekActive?.run {
                text = resources.getString(R.string.family_home_week_active_num, formatNumber(context, userInfo.activeScoreOfWeek))
            }
        }
    }

    /**
     * Fills the creation date and the day count using the format strings. The date is shown as the
     * string it was received in.
     */
    private fun bindDataFamilyCreate(dateOfCreate: String, daysOfCreate: Int) {
        mFamilyHomeTvFamilyCreateDate?.run {
            text = resources.getString(R.string.family_home_create_date, dateOfCreate)
        }
        mFamilyHomeTvFamilyCreateDays?.run {
            text = resources.getString(R.string.family_home_create_days, daysOfCreate)
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id. Taps go to the
     * matching presenter action, except back, which finishes the host activity when there is one,
     * and the introduction, which toggles locally.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // activity is null once the fragment is detached, in which case the back tap does
                // nothing.
                R.id.familyHome_iv_back -> if (activity != null) {
                    activity!!.finish()
                }
                R.id.familyHome_iv_moreOption -> mPresenter.onMoreOptionClick()
                R.id.familyHome_iv_familyApply -> mPresenter.onApplyListClick()
                R.id.familyHome_iv_familyPlaza -> mPresenter.onFamilyPlazaClick()
                R.id.familyHome_ll_familyCode -> mPresenter.onCopyFamilyCodeClick()
                R.id.familyHome_ll_familyMember -> mPresenter.onMemberListClick()
                R.id.familyHome_ll_familyAnchor -> mPresenter.onAnchorListClick()
                R.id.familyHome_iv_familyCover -> mPresenter.onFamilyCoverClick()
                R.id.familyHome_tv_familyDetail -> mPresenter.onFamilyLevelClick()
                // The expanded flag is kept in the tags of both the text and the arrow, so tapping
                // either one flips it. The tag is only a Boolean after bindDataIntroduction has
                // applied a state; before that, taps are ignored.
                R.id.familyHome_tv_familyIntroduction, R.id.familyHome_iv_familyIntroduction -> {
                    val tag = v.tag
                    if (tag is Boolean) {
                        updateFamilyIntroductionStretchAndShrink(!tag)
                    }
                }
                // The bonus list is always read from the call text view's tag, even when the
                // animation view was tapped. Nothing happens if no list has been stored yet.
                R.id.familyHome_lav_familyCall, R.id.familyHome_tv_familyCall -> {
                    val tag = mFamilyHomeTvFamilyCall?.tag
                    if (tag is List<*>) {
                        mPresenter.onFamilySponsorClick(tag as List<CallRewardConfigEntity>)
                    }
                }
                R.id.familyHome_cl_familyActivity, R.id.familyHome_tv_familyActivityDetail -> mPresenter.onFamilyActivityClick()
                R.id.familyHome_tv_familyRoomBind -> mPresenter.onFamilyBindRoomClick()
                R.id.familyHome_tv_familyMemberAll -> mPresenter.onMemberListClick()
                R.id.familyHome_v_familyJoin -> mPresenter.onJoinFamilyClick()
                // The floating avatar opens the signed-in user's own entity, not a family
                // member's.
                R.id.familyHome_iv_familyHomeFloatAvatar -> mPresenter.onAvatarClick(BaseUserConfig.ins().newUserEntity())
            }
        }
    }

    /**
     * Writes the same expanded flag into both tags so the click handler can read it from either
     * view. Collapsed shows at most 2 lines with the arrow at 90°; expanded removes the limit and
     * turns the arrow to −90°.
     */
    private fun updateFamilyIntroductionStretchAndShrink(isStretch: Boolean) {
        mFamilyHomeTvFamilyIntroduction?.run {
            tag = isStretch
            maxLines = if (isStretch) Int.MAX_VALUE else 2
        }
        mFamilyHomeIvFamilyIntroduction?.run {
            tag = isStretch
            rotation = if (isStretch) -90f else 90f
        }
    }

    /**
     * Title bar for the loading, failed and recycled states. In the main tab the whole bar is
     * hidden. Elsewhere only the back button stays visible, and the more-options, apply, badge and
     * plaza controls are hidden.
     */
    private fun showTitleOnNotSuccessStatus(mainTab: Boolean) {
        if (mFamilyHomeClTitleLayout != null) {
            if (mainTab) {
                mFamilyHomeClTitleLayout?.visibility = View.INVISIBLE
            } else {
                mFamilyHomeClTitleLayout?.visibility = View.VISIBLE
                mFamilyHomeIvBack?.visibility = View.VISIBLE
                mFamilyHomeIvMoreOption?.visibility = View.GONE
                mFamilyHomeIvFamilyApply?.visibility = View.GONE
                mFamilyHomeRlvFamilyApplyRemind?.visibility = View.GONE
                mFamilyHomeIvFamilyPlaza?.visibility = View.GONE
            }
        }
    }

    /*------------------------RefreshAction----------------------------*/

    //重新请求家族主页数据
    fun toTopAndRefresh() {
        // Reloads the base data with (false, false); doRefresh uses (false, true) and the retry
        // paths use (true, false).
        if (mPresenter != null) {
            mPresenter?.requestHomeBase(false, false)
        }
    }

    //根据当前页的加载状态同步刷新控件的状态
    override fun resumeLoading() {
        // Without a parent refresh control there is nothing to update.
        val parent = provideValidParent()
        if (parent != null) { //为保证刷新控件正常刷新状态，在进行了主动刷新后，刷新控件将会伴随当前页的加载状态一起变化
            // A missing state layout counts as loading, so the parent shows refreshing. Otherwise
            // the parent's load is finished, with the error flag set for state 2 or 4 and cleared
            // for state 3.
            val currentState = mFamilyHomeSflStateFrameLayout?.currentState ?: 1
            if (currentState == 1) {
                parent.onReceivedRefresh()
            } else {
                parent.onReceivedLoadFinish(currentState == 2 || currentState == 4, false)
            }
        }
    }

    /**
     * Called by the parent refresh control. It reloads the base data with (false, true), unlike
     * the other reload paths.
     */
    override fun doRefresh() {
        mPresenter.requestHomeBase(false, true)
    }

    /**
     * The page has no paging, so a load-more request does nothing.
     */
    override fun doLoadMore() {}

}
