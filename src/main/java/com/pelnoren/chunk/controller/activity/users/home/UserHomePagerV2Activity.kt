/*
 * Shows one user's home page inside a collapsing app bar. The page has a header, a tab row and a
 * ViewPager2 of fragments, plus a cosplay avatar panel, a floating effect and the room the user is
 * currently in. The presenter drives it through the IView callbacks: onUILoading, onUISuccess,
 * onUIFailure and onUILogOut set the state layout, onUserPageHeaderInfo fills the header,
 * onInitViewPage builds pages and tabs, and onViewPager2Position fades them in. Scrolling the app
 * bar feeds one offset listener, which fades the toolbar and title in and hides the cosplay panel.
 * initViews has to run first, because every view field stays null until it assigns them.
 */
package com.pelnoren.chunk.controller.activity.users.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.cosplay.CosPlayManager
import com.pelnoren.chunk.app.cosplay.CosPlayView
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Contract.IModel
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Contract.IPresenter
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Contract.IView
import com.pelnoren.chunk.controller.activity.users.home.adapter.UserHomePageFragmentAdapter
import com.pelnoren.chunk.controller.activity.users.home.fr.info.UserHomeInfoFragment
import com.pelnoren.chunk.controller.activity.users.home.header.UserHomeHeaderManagerV2
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.model.RelationShipEnum
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity
import com.pelnoren.chunk.model.room.UserInformationEntity
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView

import java.io.File
import kotlin.math.abs

/**
 * 用户主页
 */
class UserHomePagerV2Activity : BaseMVPFrameActivity<IPresenter, IModel>(), IView, UserHomeInfoFragment.OnUserHomeInfoListener {

    /**
     * Swipe refresh indicator. initData, the retry action and a fragment result switch its spinner
     * on, and onHideSwipe or a fragment result switch it off.
     */
    private var mSrlUserPageRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    private var mTlUserPageToolbar: Toolbar? = null

    private var mAblUserPageAppBar: AppBarLayout? = null
    private var mVpUserPageViewPager: ViewPager2? = null
    /**
     * String resource ids for the three fixed tabs. The tab text mapper in onInitViewPage indexes
     * into this array by page position.
     */
    private val titles: Array<Int> = arrayOf(R.string.user_home_page_profile, R.string.user_info_mood, R.string.user_info_chorus)
    /**
     * Title resource for the optional fourth tab, which is added only when onInitViewPage is told
     * there is a beats fragment.
     */
    private val accom: Int = R.string.user_info_accompany
    /**
     * Tab row that is kept in step with the pager. The loading, failure and log-out states hide
     * it, and onViewPager2Position shows it.
     */
    private var mTLUserPageTab: MaterialTabLayout? = null

    private var mTvUserPageOperateBtn: BaseTextView? = null

    private var mTvUserPageTitle: BaseTextView? = null

    /**
     * Owns the header views under mClUserPageRoot. It receives the full user info, the background
     * effect, the log-out UI and resume events from this activity.
     */
    private var mUserHomeHeaderManager: UserHomeHeaderManagerV2? = null

    private var mSubLayout: LinearLayoutCompat? = null
    private var mRoomInfo: LinearLayoutCompat? = null
    private var mToolbarLayout: CollapsingToolbarLayout? = null
    /**
     * Animated float effect. staticFloatView is its still-image alternative, and
     * onReceivedBindFloatEffect keeps at most one of the two visible.
     */
    private var mEffectView: MCVideoEffectView? = null
    private var staticFloatView: ImageView? = null

    companion object {
        @JvmStatic
        fun open(context: Context, userId: String? = null) {
            // Delegates with position -1, so the intent always carries a "position" extra.
            open(context, userId, -1)
        }

        @JvmStatic
        fun open(context: Context, userId: String? = null, position: Int) {
            // The user id travels as an intent extra. A null id still puts a null "userId" extra.
            val intent = Intent(context, UserHomePagerV2Activity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("position", position)
            // Starting an activity from a context that is not an activity, such as an application
            // or service context, requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(context: Context, mUserEntity: UserInformationEntity?, position: Int) {
            val intent = Intent(context, UserHomePagerV2Activity::class.java)
            // The entity is handed over through the UserHomePagerV2UserInformationTemporary holder
            // rather than the intent, so this path sets no userId extra.
            UserHomePagerV2UserInformationTemporary.setUserInformationEntity(mUserEntity)
            intent.putExtra("position", position)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        @JvmOverloads
        fun openWithAnima(context: Context, mView: View?, mUserEntity: UserInformationEntity?, sharedElementName: String = "user_page_header") {
            val intent = Intent(context, UserHomePagerV2Activity::class.java)
            UserHomePagerV2UserInformationTemporary.setUserInformationEntity(mUserEntity)
            if (context !is ComponentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                if (mView != null) {
                    // makeSceneTransitionAnimation needs an Activity, and the smart cast to
                    // ComponentActivity supplies one.
                    val activityOptions = ActivityOptions.makeSceneTransitionAnimation(context, mView, sharedElementName)
                    context.startActivity(intent, activityOptions.toBundle())
                } else {
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Single click handler shared by the back, report, follow, cosplay button, cosplay overlay and
     * room icon views. It matches the clicked view by identity against the fields, so each branch
     * can only match after initViews has assigned that field.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == mFlUserPageBackView) {
                onBackPressed()
            } else if (v == mFlUserPageReportView) {
                //举报
                (mPresenter as IPresenter).onReceivedReport()
            } else if (v == mTvUserPageOperateBtn) {
                //关注
                (mPresenter as IPresenter).onReceivedClickFollowBtn()
            } else if (v == mTvUserPageCosplayBtn) {
                // Called without arguments, so it asks to show the cosplay panel. If the panel is
                // already shown, the call only reattaches the overlay click listener.
                cosPlayInOrOut()
            } else if (v == mIvUserPageCosPlayViewClickView) {
                (mPresenter as IPresenter).onReceivedClickCosPlayView()
            } else if (v == room_icon_root) {
                (mPresenter as IPresenter).onReceivedClickEnterRoom()
            }
        }
    }


    override fun initViews() {
        // The status bar becomes translucent. That is why the toolbar below gets a top padding
        // equal to the status bar height.
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        setContentView(R.layout.activity_user_home_page_v2)
        mSrlUserPageRefreshLayout = findViewById(R.id.mSrlUserPageRefreshLayout)
        mTlUserPageToolbar = findViewById(R.id.mTlUserPageToolbar)
        noAccessLayout = findViewById(R.id.noAccessLayout)
        mFlUserPageBackView = findViewById(R.id.mFlUserPageBackView)
        mTvUserPageTitle = findViewById(R.id.mTvUserPageTitle)
        mFlUserPageReportView = findViewById(R.id.mFlUserPageReportView)
        imgReportView = findViewById(R.id.imgReportView)
        backView = findViewById(R.id.backView)
        mAblUserPageAppBar = findViewById(R.id.mAblUserPageAppBar)
        mToolbarLayout = findViewById(R.id.toolbarLayout)

        mEffectView = findViewById(R.id.effectView)
        staticFloatView = findViewById(R.id.staticFloatView)

        mTLUserPageTab = findViewById(R.id.mTLUserPageTab)
        mSubLayout = findViewById(R.id.subLayout)
        mVpUserPageViewPager = findViewById(R.id.mVpUserPageViewPager)
        mFlUserPageStateLayout = findViewById(R.id.mFlUserPageStateLayout)
        mTvUserPageOperateBtn = findViewById(R.id.mTvUserPageOperateBtn)
        mFlUserPageLoading = findViewById(R.id.mFlUserPageLoading)

        mRoomInfo = findViewById(R.id.roomInfo)
        roomType = findViewById(R.id.roomType)
        roomTypeName = findViewById(R.id.roomTypeName)
        goToRoomIcon = findViewById(R.id.goToRoomIcon)
        room_icon_root = findViewById(R.id.room_icon_root)

        mRlUserPageCosPlayRoot = findViewById(R.id.mRlUserPageCosPlayRoot)
        // The scale animations in cosPlayInOrOut grow and shrink the panel around this pivot. The
        // panel starts GONE with a null tag, which cosPlayInOrOut reads as hidden.
        mRlUserPageCosPlayRoot?.apply {
            pivotX = DipPxConversion.dip2px(120f).toFloat()
            pivotY = DipPxConversion.dip2px(245f).toFloat()
            visibility = View.GONE
        }
        mCpvUserPageCosPlayView = findViewById(R.id.mCpvUserPageCosPlayView)
        mCpvUserPageCosPlayView?.setShowLoading(false)
        mIvUserPageDressView = findViewById(R.id.mIvUserPageDressView)
        mIvUserPageCosPlayViewClickView = findViewById(R.id.mIvUserPageCosPlayViewClickView)
        mTvUserPageCosplayBtn = findViewById(R.id.mTvUserPageCosplayBtn)

        room_icon_root?.setOnClickListener(mOnBaseClickListener)
        mFlUserPageBackView?.setOnClickListener(mOnBaseClickListener)
        mFlUserPageReportView?.setOnClickListener(mOnBaseClickListener)
        mTvUserPageOperateBtn?.setOnClickListener(mOnBaseClickListener)
        mTvUserPageCosplayBtn?.setOnClickListener(mOnBaseClickListener)

        // On retry the state layout goes back to state 1, the presenter's request is called with
        // true, and the refresh spinner starts again.
        mFlUserPageStateLayout?.let {
            it.resetOnRetryListener {
                it.setState(1)
                mPresenter.request(true)
                mSrlUserPageRefreshLayout?.isRefreshing = true
            }
        }
        mUserHomeHeaderManager = UserHomeHeaderManagerV2(this)
        mUserHomeHeaderManager?.let {
            it.setRole(1)
            it.setView(findViewById(R.id.mClUserPageRoot), true)
        }

        mTlUserPageToolbar?.let {
            it.setPadding(0, getStatusBarHeight(), 0, 0)
        }
        mVpUserPageViewPager?.let {
            // Keeps up to four pages on each side alive. That covers all three or four tabs, so
            // switching tabs does not recreate fragments.
            it.offscreenPageLimit = 4
            it.setUserInputEnabled(true)
        }
        mTLUserPageTab?.let {
            val size: Int = titles.size
            for (i in 0 until size) {
                val tab = it.newTab()
                it.addTab(tab.setText(titles[i]))
                // Clearing the tab view's tooltip text on Android O and later removes the
                // long-press tooltip that would otherwise show the tab label.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tab.view.tooltipText = null
                }
            }
        }
        mAblUserPageAppBar?.let { appBarLayout ->
            val layoutParams = appBarLayout.layoutParams
            // The behavior is only reachable when the app bar sits in a CoordinatorLayout with an
            // AppBarLayout.Behavior. Otherwise no drag callback is installed and the default
            // dragging stays in place.
            val layoutParam = if (layoutParams != null && layoutParams is CoordinatorLayout.LayoutParams) layoutParams as CoordinatorLayout.LayoutParams else null
            val behavior = layoutParam?.behavior
            val behavior1 = if (behavior != null && behavior is AppBarLayout.Behavior) behavior as AppBarLayout.Behavior else null
            behavior1?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    // canDrag starts true, and only onUILogOut sets it false. After that, touch
                    // drags on the app bar itself no longer move it.
                    return canDrag
                }
            })
            // The offset is negative while the bar collapses. Its absolute value is compared with
            // the last one, so repeated callbacks with the same offset do nothing.
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
                val abs = abs(i)
                if (mVerticalOffset != abs) {
                    mVerticalOffset = abs
                    val alphaChangeHeight = getAlphaChangeHeight(false).toFloat()
                    // Alpha rises from 0 at mStartHeight to 1 after a further alphaChangeHeight
                    // pixels. Example: with start 900 and change height 300, an offset of 1050
                    // gives (1050 - 900) / 300 = 0.5. Offsets at or below 900 clamp to 0, and
                    // offsets from 1200 up clamp to 1.
                    var offsetAlpha = (abs - mStartHeight) * 1.0f / alphaChangeHeight
                    if (offsetAlpha >= 1.0f) {
                        offsetAlpha = 1.0f
                    } else if (offsetAlpha < 0.0f) {
                        offsetAlpha = 0.0f
                    }
                    // Colors are recomputed only when the clamped alpha changes, so scrolling
                    // inside either clamped range does no view work.
                    if (mCurrentAlpha != offsetAlpha) {
                        mCurrentAlpha = offsetAlpha
                        mTvUserPageTitle?.let {
                            // The title text and the toolbar background each get a color computed
                            // by CommonUtils.changeColor from transparent, their target color and
                            // mCurrentAlpha.
                            it.setTextColor(CommonUtils.changeColor(ContextCompat.getColor(this, R.color.transparent), (ContextCompat.getColor(this, R.color.yc_80b)), mCurrentAlpha))
                        }
                        mTlUserPageToolbar?.let {
                            it.setBackgroundColor(CommonUtils.changeColor(ContextCompat.getColor(this, R.color.transparent), (ContextCompat.getColor(this, R.color.white)), mCurrentAlpha))
                        }
                        mAblUserPageAppBar?.let {
                            // The app bar background turns white only at full alpha. At every
                            // other alpha it uses the light gray resource.
                            it.setBackgroundColor(if (mCurrentAlpha == 1.0f) ContextCompat.getColor(this, R.color.white) else ContextCompat.getColor(this, R.color.color_f4f4f4))
                        }
                        // Builds a black tint with the alpha in its top byte. Example: alpha 0.5
                        // gives 255 * 0.5 = 127.5, truncated to 127 and shifted to 0x7F000000. At
                        // alpha 0 the tint is fully transparent, so the icons keep their own
                        // colors.
                        val alpha = (255 * mCurrentAlpha).toInt()
                        val color = alpha shl 24
                        imgReportView?.setColorFilter(color)
                        backView?.setColorFilter(color)
                    }

                    // While isFirstShowCos is set, every offset change asks to hide the cosplay
                    // panel. The tag check in cosPlayInOrOut turns the repeats into no-ops.
                    if (isFirstShowCos) {
                        cosPlayInOrOut(true)
                    }
                    if (mVerticalOffset == 0) {
                        //回到顶部时重置标记，下次滚动时收起cosplay
                        isFirstShowCos = true
                    }
                }
            })
        }
        // Any fragment of this manager that sets a result under "request_key" drives the refresh
        // spinner with its "result_key" boolean. A missing boolean reads as false and stops the
        // spinner.
        supportFragmentManager.setFragmentResultListener("request_key", this) { result, bundle ->
            when (result) {
                "request_key" -> {
                    bundle.getBoolean("result_key").apply {
                        mSrlUserPageRefreshLayout?.isRefreshing = this
                    }
                }
            }
        }
    }

    override fun initData() {
        // Shows the refresh spinner at start. onHideSwipe or a fragment result turns it off again.
        mSrlUserPageRefreshLayout?.isRefreshing = true
    }

    /**
     * Neither calls super nor writes anything, so this activity adds no saved state to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun providePresenter(): IPresenter {
        return UserHomePagerV2Presenter()
    }

    override fun provideModel(): IModel {
        return UserHomePagerV2Model()
    }

    override fun onRequestUserInfoFailed(firstTimeRequest: Boolean, errno: Int, errMsg: String?) {

    }

    override fun onUserPageHeaderInfo(userInfo: UserInformationEntity?, mRoomId: String?, isInit: Boolean) {
        userInfo?.let {
            // Compares the viewed user's id with the logged-in user's id to choose between
            // own-page and visitor controls.
            val self = it.userId == BaseUserConfig.ins().userIdInt
            mTvUserPageTitle?.let {
                it.text = userInfo.nickname
            }
            mFlUserPageReportView?.let {
                // INVISIBLE rather than GONE keeps the report slot's space in the toolbar on the
                // user's own page.
                it.visibility = if (self) View.INVISIBLE else View.VISIBLE
            }
            mUserHomeHeaderManager?.let {
                it.bindWholeInformation(userInfo, mRoomId)
            }

            IMManagerParty.instance().syncPrivateFriend(it, it.relationShip)
            mTvUserPageOperateBtn?.let {
                //关注或 私信
                it.visibility = View.VISIBLE
                if (self) {
                    //当前登录用户自己的主页目前是编辑自己的资料
                    it.setText(R.string.user_information_modify)
                } else {
                    // Relationship values 0 and 2 show the follow label. Any other value takes its
                    // label from RelationShipEnum.look.
                    if (userInfo.relationShip == 0 || userInfo.relationShip == 2) {
                        it.setText(R.string.room_follow)
                    } else {
                        it.setText(RelationShipEnum.look(userInfo.relationShip).getOperateResId())
                    }
                }
            }
            // The room entry is hidden first, so a room from an earlier bind never stays visible
            // after the user leaves it.
            mRoomInfo?.setVisibility(View.GONE)
            room_icon_root?.setVisibility(View.GONE)
            userInfo.currentRoom?.let {
                // Finds the room the logged-in user is in right now. Normal rooms go through
                // RoomManager and every other type through VoiceChatRoomManager, with an empty
                // string when no manager instance exists.
                val roomId = if (it.typeEnum == RoomConfig.RoomTypeEnum.Normal) {
                    RoomManager.currentNullableInstance()?.let { manager -> manager.configurationManager.roomId } ?: ""
                } else {
                    VoiceChatRoomManager.currentNullableInstance()?.let { manager -> manager.provideConsole().room().provideRoomId() } ?: ""
                }
                // The entry appears only when the viewed user's room id is non-empty and differs
                // from that room. Example: if the viewer is in room "A", a viewed user in "A"
                // stays hidden, while a viewed user in "B" is shown.
                if (!TextUtils.isEmpty(it.roomId) && !TextUtils.equals(roomId, it.roomId)) {
                    mRoomInfo?.setVisibility(View.VISIBLE)
                    room_icon_root?.setVisibility(View.VISIBLE)
                    mRoomInfo?.setOnClickListener(mOnBaseClickListener)
                    // Normal and VoiceChat rooms show the type label, room name and arrow. Grab
                    // rooms show only their label. Any other type makes the entry visible without
                    // touching its texts.
                    when (it.typeEnum) {
                        RoomConfig.RoomTypeEnum.Normal -> {
                            roomType?.setText(R.string.user_home_page_room_normal)
                            goToRoomIcon?.setVisibility(View.VISIBLE)
                            roomTypeName?.let { roomTypeName ->
                                roomTypeName.text = it.name
                                roomTypeName.visibility = View.VISIBLE
                            }
                        }
                        RoomConfig.RoomTypeEnum.VoiceChat -> {
                            roomType?.setText(R.string.user_panel_chat_room_in_progress_in_profile_title)
                            goToRoomIcon?.setVisibility(View.VISIBLE)
                            roomTypeName?.let { roomTypeName ->
                                roomTypeName.text = it.name
                                roomTypeName.visibility = View.VISIBLE
                            }
                        }
                        RoomConfig.RoomTypeEnum.Grab -> {
                            roomType?.setText(R.string.user_home_page_in_golden_room)
                            goToRoomIcon?.setVisibility(View.GONE)
                            roomTypeName?.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                }
            }
            mToolbarLayout?.run {
                // mSpacing is the title view height plus the status bar height. As the collapsing
                // layout's minimum height, it is the strip that stays on screen when fully
                // collapsed, and it is also subtracted from the fade distance.
                mSpacing = context.getResources().getDimensionPixelOffset(R.dimen.title_view_height) + getStatusBarHeight()
                setMinimumHeight(mSpacing)
                getAlphaChangeHeight(true)
            }
        }
        // Remeasures even when userInfo is null. The measurement is posted, so it only affects
        // later offset changes.
        getAlphaChangeHeight(true)
        if (isInit) {
            // A first bind arms the flag, so the next scroll hides the cosplay panel.
            isFirstShowCos = true
        }
    }

    override fun onInitViewPage(hasBeatsFrag: Boolean) {
        mFlUserPageLoading?.visibility = View.GONE
        mVpUserPageViewPager?.let {
            // The adapter and its fragment list from the presenter are built once. Later calls
            // reattach the same adapter.
            if (mUserHomePageFragmentAdapter == null) {
                mUserHomePageFragmentAdapter = UserHomePageFragmentAdapter(this)
                mUserHomePageFragmentAdapter?.setData((mPresenter as IPresenter).getFragments())
            }
            it.adapter = mUserHomePageFragmentAdapter
        }
        mTLUserPageTab?.let {

            // The beats tab is added after the three fixed tabs, so it always lands at position 3.
            if (hasBeatsFrag) {
                val tab = it.newTab()
                it.addTab(tab.setText(accom))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tab.view.tooltipText = null
                }
            }
            // Maps positions 0 to 2 to titles and any higher position to accom. For example,
            // position 3 gives the accompany string.
            mVpUserPageViewPager?.let { page ->
                it.attachTabText2(page, true, false) { position ->
                    if (position > titles.size - 1) accom else titles[position]
                }
            }
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab == null) {
                        return
                    }
                    // Reaches into the tab layout's view tree. Child 0 is taken as the tab strip,
                    // its child at the tab position as the tab view, and that view's child 1 as
                    // the label. A different hierarchy makes these casts throw.
                    val tabTextView = (it.getChildAt(0) as LinearLayout).getChildAt(tab.getPosition()) as LinearLayout
                    val tabChildAt = tabTextView.getChildAt(1) as TextView?
                    if (tabChildAt != null) {
                        // Sets the selected label's paint to bold, as the unselected one is set to
                        // normal below, then posts a redraw so the new weight shows.
                        tabChildAt.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
                        tabChildAt.postInvalidate()
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    if (tab == null) {
                        return
                    }
                    val tabTextView = (it.getChildAt(0) as LinearLayout).getChildAt(tab.getPosition()) as LinearLayout
                    val tabChildAt = tabTextView.getChildAt(1) as TextView?
                    if (tabChildAt != null) {
                        tabChildAt.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL))
                        tabChildAt.postInvalidate()
                    }
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {

                }

            })
        }

        // Cancels a running fade from onViewPager2Position. Cancel also runs its onAnimationEnd,
        // which sets the pager's alpha to 1 and clears the reference.
        mUserPageViewPagerAnim?.let {
            if (it.isStarted) {
                it.cancel()
            }
        }


    }

    override fun receivedChangeFollowStatus(look: RelationShipEnum?) {
        look?.apply {
            // Updates only the operate button text. A null relationship leaves the button as it
            // was.
            mTvUserPageOperateBtn?.setText(this.getOperateResId())
        }
    }

    private var mUserHomePageFragmentAdapter: UserHomePageFragmentAdapter? = null
    /**
     * Holds the running pager fade so onInitViewPage can cancel it. It is null once the fade
     * finishes.
     */
    private var mUserPageViewPagerAnim: ObjectAnimator? = null
    override fun onViewPager2Position(position: Int, smoothScroll: Boolean) {
        mFlUserPageLoading?.visibility = View.GONE
        mTLUserPageTab?.visibility = View.VISIBLE
        mVpUserPageViewPager?.let { vp ->
            vp.setCurrentItem(position, smoothScroll)
            vp.visibility = View.VISIBLE
            // The pager fades from 0 to 1 over 1000 ms every time a position is applied.
            val animator = ObjectAnimator.ofFloat(vp, "alpha", 0f, 1f)
            animator.duration = 1000
            animator.addListener(object : AnimatorListenerAdapter() {

                // Runs on both finish and cancel. It fixes alpha at 1 so an interrupted fade never
                // leaves the pager partly transparent, and it drops the reference.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mUserPageViewPagerAnim = null
                    if (mVpUserPageViewPager != null) {
                        mVpUserPageViewPager?.alpha = 1f
                    }

                }
            })
            mUserPageViewPagerAnim = animator
            animator.start()
        }
    }

    override fun onHideCosplayView() {
        cosPlayInOrOut(true)
    }

    /**
     * Collapse offset at which the title and toolbar start to fade in. getAlphaChangeHeight sets
     * it from the screen width.
     */
    private var mStartHeight = 0
    /**
     * Title view height plus status bar height, set in onUserPageHeaderInfo and read by the posted
     * measurement.
     */
    private var mSpacing = 0
    /**
     * Offset distance over which alpha goes from 0 to 1. It stays 0 until the first posted
     * measurement runs.
     */
    private var mAlphaChangHeight = 0
    /**
     * Last absolute app bar offset seen by the listener, used to skip duplicate callbacks.
     */
    private var mVerticalOffset = 0
    private var mCurrentAlpha = 0.0f
    /**
     * When true, app bar offset changes hide the cosplay panel. It is set on a first header bind
     * and whenever the bar returns to offset 0.
     */
    private var isFirstShowCos: Boolean = false

    override fun onUILoading() {
        // Loading collapses the app bar and hides the tabs. The state layout goes to state 1, the
        // same state the retry action uses.
        mAblUserPageAppBar?.setExpanded(false)
        mTLUserPageTab?.visibility = View.GONE
        mFlUserPageLoading?.visibility = View.GONE
        mFlUserPageStateLayout?.let {
            it.setState(1)
        }
    }

    override fun onUISuccess(needExpand: Boolean) {
        // The cosplay panel is shown 1000 ms after the expand call. The show is posted on the app
        // bar, so it runs on the main thread.
        if (needExpand) {
            mAblUserPageAppBar?.let {
                it.setExpanded(true)
                it.postDelayed({
                    cosPlayInOrOut()
                }, 1000)
            }
        }

        mFlUserPageStateLayout?.let {
            it.setState(3)
        }

    }

    override fun onUIFailure() {
        mFlUserPageStateLayout?.let {
            it.setState(2)
        }
        mAblUserPageAppBar?.setExpanded(false)
        mTLUserPageTab?.visibility = View.GONE
        mFlUserPageLoading?.visibility = View.GONE
    }

    override fun onUILogOut() {
        // Log-out disables dragging the app bar, keeps the bar expanded and lets the header
        // manager show its log-out UI.
        canDrag = false
        mFlUserPageStateLayout?.let {
            it.setState(4)
        }
        mAblUserPageAppBar?.setExpanded(true)
        mUserHomeHeaderManager?.let {
            it.showLogOutUI()
        }
        mTLUserPageTab?.visibility = View.GONE
        mFlUserPageLoading?.visibility = View.GONE
    }

    override fun noAccess() {
        noAccessLayout?.visibility = View.VISIBLE
        mTvUserPageTitle?.alpha = 1.toFloat()
    }

    override fun onHideSwipe() {
        mSrlUserPageRefreshLayout?.isRefreshing = false
    }

    override fun onReceivedBindBgEffect(hasBg: Boolean, showEffect: Boolean, file: File?) {
        mUserHomeHeaderManager?.let {
            it.buildBgEffect(hasBg, showEffect, file)
        }
    }

    override fun onReceivedBindFloatEffect(hasFloat: Boolean, showEffect: Boolean, file: File?) {
        // There are three outcomes. A float with an effect plays the file in mEffectView. A float
        // without an effect shows the file as a still image, or nothing when file is null. No
        // float stops and hides the effect and hides the still image.
        if (hasFloat) {
            if (showEffect) {
                mEffectView?.let { effectView ->
                    effectView.visibility = View.VISIBLE
                    effectView.setLoopCount(-1)
                    effectView.start(file)
                }
                staticFloatView?.visibility = View.GONE
            } else {
                mEffectView?.let { effectView ->
                    effectView.visibility = View.GONE
                }
                if (file == null) {
                    staticFloatView?.visibility = View.GONE
                } else {
                    staticFloatView?.let {
                        it.visibility = View.VISIBLE
                        // The still image is loaded by its absolute path through ImageLoader.
                        ImageLoader.ins().displayLocalResource(file.absolutePath, it)
                    }
                }
            }
        } else {
            mEffectView?.let {
                it.visibility = View.GONE
                it.stop()
            }
            staticFloatView?.visibility = View.GONE
        }
    }

    override fun onFragCreate() {
        mPresenter.onUserHomeInfoToAdditionalFrag()
    }

    /**
     * Read by the app bar drag callback on every drag attempt.
     */
    private var canDrag: Boolean = true

    override fun onPostResume() {
        super.onPostResume()
        // Only the logged-in user's own page forwards resume to the header manager.
        if (mPresenter.hasSelf()) {
            mUserHomeHeaderManager?.let {
                it.onPostResume()
            }
        }
    }

    override fun onReRequest() {
        (mPresenter as IPresenter).request()
    }

    override fun lookPhoto(position: Int) {
        mPresenter.lookPhoto(position)
    }

    override fun clearAlbumEntity() {
        mPresenter.clearAlbumEntity()
    }

    private var mRlUserPageCosPlayRoot: RelativeLayout? = null
    private var mCpvUserPageCosPlayView: CosPlayView? = null
    private var mIvUserPageDressView: ImageView? = null
    private var mIvUserPageCosPlayViewClickView: View? = null
    private var mTvUserPageCosplayBtn: BaseTextView? = null
    private var noAccessLayout: ConstraintLayout? = null
    private var room_icon_root: View? = null
    private var roomType: BaseTextView? = null
    private var roomTypeName: BaseTextView? = null
    private var goToRoomIcon: View? = null
    private var mFlUserPageBackView: FrameLayout? = null
    private var imgReportView: ImageView? = null
    private var backView: ImageView? = null
    private var mFlUserPageReportView: FrameLayout? = null
    private var mFlUserPageStateLayout: StateFrameLayout? = null
    private var mFlUserPageLoading: View? = null

    /**
     * Returns the cached fade distance unless it is still 0 or a remeasure is requested. The
     * measurement is posted to the app bar, so the caller gets the old value (0 on the first
     * call). Example: a 1080 px width gives 1080 / 1.2096775 ≈ 892.8. Adding 20 dp at 3x (60 px)
     * makes mStartHeight 952. A 1500 px header with 200 px spacing then leaves 1500 - 952 - 200 =
     * 348.
     */
    private fun getAlphaChangeHeight(needAgainMeasure: Boolean = false): Int {
        if (mAlphaChangHeight > 0 && !needAgainMeasure) {
            return mAlphaChangHeight
        }
        mAblUserPageAppBar?.let { appBarLayout ->
            appBarLayout.post {
                // The header mClUserPageRoot has to be inside the app bar, because its height is
                // read directly.
                val header = appBarLayout.findViewById<View>(R.id.mClUserPageRoot)
                val aspectRatio = 1.2096775f
                val currentAspectRatio = DeviceConfig.deviceWidthPixels() / aspectRatio

                mStartHeight = (currentAspectRatio + DipPxConversion.dip2px(20f)).toInt()
                mAlphaChangHeight = header.height - mStartHeight - mSpacing
            }
        }
        return mAlphaChangHeight
    }

    /**
     * Last cosplay show or hide animation, kept so a new request can end it first.
     */
    private var mCosPlayShowAnimSet: AnimatorSet? = null

    /**
     * Shows (false) or hides (true) the cosplay panel by scaling it and sliding the cosplay
     * button. The panel's tag holds the last requested state, and a null tag counts as hidden. A
     * request for the state it is already in returns without animating. The overlay click listener
     * is still set first: removed when hiding, restored when showing.
     */
    private fun cosPlayInOrOut(isHideCos: Boolean = false) {
        mRlUserPageCosPlayRoot?.let { cosPlayViewRoot ->
            mTvUserPageCosplayBtn?.let { cosPlayBtn ->
                mIvUserPageCosPlayViewClickView?.setOnClickListener(if (isHideCos) null else mOnBaseClickListener)
                if ((cosPlayViewRoot.tag as Boolean?) ?: true == isHideCos) {
                    return
                }
                // Ending a running animation jumps it to its final values and runs its end
                // listener. The new animation then starts from fixed start values.
                mCosPlayShowAnimSet?.let {
                    if (it.isStarted) {
                        it.end()
                    }
                }
                val animSet = AnimatorSet()
                // The tag is updated before animating, so a call made during the animation is
                // compared with the new target.
                cosPlayViewRoot.tag = isHideCos
                // The panel stays visible during both directions. Hiding sets GONE only in
                // onAnimationEnd.
                cosPlayViewRoot.visibility = View.VISIBLE

                val crObjectAnimatorX: ObjectAnimator
                if (isHideCos) {
                    cosPlayViewRoot.scaleX = 1f
                    crObjectAnimatorX = ObjectAnimator.ofFloat(cosPlayViewRoot, "scaleX", 1f, 0f)
                } else {
                    cosPlayViewRoot.scaleX = 0f
                    crObjectAnimatorX = ObjectAnimator.ofFloat(cosPlayViewRoot, "scaleX", 0f, 1f)
                }

                val crObjectAnimatorY: ObjectAnimator
                if (isHideCos) {
                    cosPlayViewRoot.scaleY = 1f
                    crObjectAnimatorY = ObjectAnimator.ofFloat(cosPlayViewRoot, "scaleY", 1f, 0f)
                } else {
                    cosPlayViewRoot.scaleY = 0f
                    crObjectAnimatorY = ObjectAnimator.ofFloat(cosPlayViewRoot, "scaleY", 0f, 1f)
                }

                val cosBtnObjectAnimatorX: ObjectAnimator
                if (isHideCos) {
                    // Hiding slides the button from its own width back to 0, and showing slides it
                    // from 0 out by its width. Example: a 120 px wide button moves between 0 and
                    // 120 px, staying shifted while the panel is open.
                    cosPlayBtn.translationX = cosPlayBtn.width.toFloat()
                    cosBtnObjectAnimatorX = ObjectAnimator.ofFloat(cosPlayBtn, "translationX", cosPlayBtn.width.toFloat(), 0f)
                } else {
                    cosPlayBtn.translationX = 0f
                    cosBtnObjectAnimatorX = ObjectAnimator.ofFloat(cosPlayBtn, "translationX", 0f, cosPlayBtn.width.toFloat())
                }

                // All three animators run together for 500 ms with a decelerating curve.
                animSet.duration = 500
                animSet.interpolator = DecelerateInterpolator()
                animSet.play(crObjectAnimatorX).with(crObjectAnimatorY).with(cosBtnObjectAnimatorX)
                animSet.addListener(object : AnimatorListenerAdapter() {
                    // Forces the end values, so an ended animation leaves scale, visibility and
                    // button offset matching the tag. The button offset uses the button's width at
                    // that moment.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        mRlUserPageCosPlayRoot?.let {
                            if (isHideCos) {
                                it.scaleX = 0f
                                it.scaleY = 0f
                                it.visibility = View.GONE
                            } else {
                                it.scaleX = 1f
                                it.scaleY = 1f
                                it.visibility = View.VISIBLE
                            }
                        }
                        mTvUserPageCosplayBtn?.let {
                            it.translationX = if (isHideCos) 0f else it.width.toFloat()
                        }

                    }
                })

                mCosPlayShowAnimSet = animSet
                mCosPlayShowAnimSet!!.start()
            }
        }
    }

    /**
     * Gender 1 picks the boy default image, and any other value picks the girl image. The live
     * cosplay view and its click overlay are hidden.
     */
    private fun showDefaultDressView(gender: Int) {
        mIvUserPageDressView?.let {
            it.visibility = View.VISIBLE
            if (gender == 1) {
                it.setImageResource(R.drawable.rank_avatar_boy_default)
            } else {
                it.setImageResource(R.drawable.rank_avatar_girl_default)
            }
        }
        mCpvUserPageCosPlayView?.visibility = View.GONE
        mIvUserPageCosPlayViewClickView?.visibility = View.GONE
    }

    override fun displayUserFashions(user: UserInformationEntity?) {
        user?.let {
            val dressInfo = it.dressInfo
            // Gender comes from the dress info when it is present, otherwise from the user.
            val gender = if (dressInfo != null) dressInfo.gender else it.gender
            mTvUserPageCosplayBtn?.visibility = View.VISIBLE
            mRlUserPageCosPlayRoot?.visibility = View.VISIBLE

            if (it.showDressInfo()) {
                mIvUserPageCosPlayViewClickView?.visibility = View.VISIBLE
                // isDestroyed exists only from API 17, hence the version check. A finishing or
                // destroyed activity skips the async build.
                if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    //当前页面结束时终止操作
                    return
                }
                // The avatar is built asynchronously from the dress items. onFailed does nothing,
                // so whatever is on screen stays.
                CosPlayManager.ins().buildCrossDressAsync(this, dressInfo?.getItems(), gender, true, 1800, 2320, object : CosPlayDollItemsCompleteListener {
                    override fun onFailed() {

                    }

                    override fun complete(crossDresses: CrossDressDrawEntity?, clothesIds: IntArray?, progress: Int) {
                        // The result can arrive after the activity has ended, in which case it is
                        // recycled instead of displayed. runOnUiThread lets complete be called
                        // from any thread.
                        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            if (crossDresses != null) {
                                crossDresses.recycle()
                            }
                            //当前页面结束时终止操作
                            return
                        }
                        runOnUiThread {
                            showCosPlayView(crossDresses)
                        }
                    }

                })
            } else {
                showDefaultDressView(gender)
            }
        }
    }

    /**
     * A null result changes nothing. Otherwise the drawn avatar replaces the default image and the
     * click overlay becomes visible.
     */
    private fun showCosPlayView(result: CrossDressDrawEntity?) {
        result?.let {
            mIvUserPageDressView?.visibility = View.GONE
            mCpvUserPageCosPlayView?.let { cosPlayView ->
                cosPlayView.visibility = View.VISIBLE
                cosPlayView.setCrossDress(it)
            }

            mIvUserPageCosPlayViewClickView?.visibility = View.VISIBLE
        }

    }
}
