/*
 * Shows one user's chorus works: a profile header inside a collapsing app bar sits above a
 * two-page ViewPager2 (new and hot) whose fragments come from the presenter's getFragments list.
 * The presenter drives the screen through the IView callbacks. The showLoadingUI, showNetErrorUI,
 * showCustomizeUI and showContentUI callbacks switch the whole page, while showEmptyFragUI and
 * showContentFragUI switch only the pager area. As the app bar collapses, its offset cross-fades
 * the large title into a compact title bar. Pull-to-refresh, page changes and loadFinish all act
 * on the currently selected fragment and keep the refresh spinner in step with it. Gift effects
 * play on the track view, and a video dialog is placed just below that view.
 */
package com.pelnoren.chunk.controller.activity.mood.chorus

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TouchLinkMovementMethod
import com.pelnoren.chunk.app.widget.errorview.ErrorView
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback
import com.pelnoren.chunk.app.widget.recycler.refresh.OnRefreshListenerSimpleImp
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.mood.IMoodEffectGift
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodVideoGiftAnimateDialog
import com.pelnoren.chunk.controller.activity.mood.mooddetails.SimpleOnVideoGiftListener
import com.pelnoren.chunk.controller.fragment.IFragmentPagerStatus
import com.pelnoren.chunk.controller.fragment.mood.BaseMoodListFragment
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.mood.gift.GiftsInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.math.abs

/**
 * 多人和唱：已和唱的列表
 */
class MoodChorusListActivity : BaseMVPFrameActivity<MoodChorusListPresenter, MoodChorusListModel>(), MoodChorusListConsole.IView, IMoodEffectGift, IRefreshChildCallback {
    /**
     * Its spinner is the only loading indicator on this screen; showLoading toggles it.
     */
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    private var moodGiftTrackView: AnimationGiftTrackView? = null

    private var moodChorusListBack: LinearLayout? = null
    private var moodChorusListTitle: BaseTextView? = null
    private var moodChorusListTitleShrinkRoot: LinearLayout? = null
    private var moodChorusListTitleShrinkAvatar: ImageView? = null
    private var moodChorusListTitleShrinkName: BaseTextView? = null
    private var moodChorusListTitleShrinkJoinChorus: BaseTextView? = null
    private var moodChorusListContainer: CoordinatorLayout? = null
    private var moodChorusListAppBar: AppBarLayout? = null
    private var moodChorusListScrollContainer: View? = null
    private var moodChorusListAvatar: ImageView? = null
    private var moodChorusListAvatarName: BaseTextView? = null
    private var moodChorusListFollow: BaseTextView? = null
    private var moodChorusListIntroduction: BaseTextView? = null
    private var moodChorusListMoodNum: BaseTextView? = null
    private var moodChorusListJoinChorus: FrameLayout? = null
    private var moodChorusListSubTitleLayout: LinearLayout? = null
    private var moodChorusListTypeNew: BaseTextView? = null
    private var moodChorusListTypeHot: BaseTextView? = null
    /**
     * Switched between states 3 and 4 by showContentFragUI and showEmptyFragUI.
     */
    private var moodChorusListStateFrame: NestedStateFrameLayout? = null
    var moodChorusListViewPage: ViewPager2? = null

    private var moodChorusListException: LinearLayout? = null
    private var moodChorusListErrorMsg: BaseTextView? = null
    private var moodChorusListNetError: ErrorView? = null
    private var mMoodVideoGiftAnimateDialog: MoodVideoGiftAnimateDialog? = null
    /**
     * Last app bar offset handled, starting at 0 (fully expanded); repeated callbacks with the
     * same offset are skipped.
     */
    private var mVerticalOffset = 0
    /**
     * Cached height of the header scroll area; stays 0 until a posted read runs after layout.
     */
    private var mScrollContainerHeight = 0
    /**
     * Top margin of the gift track view; the video gift dialog is placed 7.5dp below it.
     */
    private var trackViewMarginTop = 0
    /**
     * 45dp in pixels; the compact title counts as fully shown this far before the header is fully
     * collapsed.
     */
    private val dp45: Int by lazy { DipPxConversion.dip2px(this@MoodChorusListActivity, 45f) }
    /**
     * One listener shared by every clickable view, dispatching on view id; setTitleStyleTwo
     * attaches and detaches this same instance on the compact title views.
     */
    private val mOnBaseClickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {

                when (v?.id) {
                    R.id.moodChorusListBack -> finish()
                    R.id.moodChorusListJoinChorus, R.id.moodChorusListTitleShrinkJoinChorus -> {
                        mPresenter.onJoinChorusClick()
                    }
                    R.id.moodChorusListFollow -> {
                        mPresenter.onAttentionClick()
                    }
                    R.id.moodChorusListAvatar, R.id.moodChorusListTitleShrinkAvatar, R.id.moodChorusListTitleShrinkName -> {
                        mPresenter.onAvatarClick()
                    }
                    R.id.moodChorusListTypeNew -> {
                        // Page 0 is the new list and page 1 the hot list, matching the styling in
                        // changeTab.
                        moodChorusListViewPage?.setCurrentItem(0)
                    }
                    R.id.moodChorusListTypeHot -> {
                        moodChorusListViewPage?.setCurrentItem(1)
                    }
                }

            }

        }
    }

    /**
     * Returns the cached height when it is positive. Otherwise it posts a read of the view's
     * height to run after layout and returns the current value, so the first calls get 0.
     */
    private fun getScrollContainerHeight(): Int {
        if (mScrollContainerHeight > 0) {
            return mScrollContainerHeight
        }
        moodChorusListScrollContainer?.post {
            mScrollContainerHeight = moodChorusListScrollContainer!!.height
        }
        return mScrollContainerHeight
    }

    /**
     * alpha is the collapse fraction, from 0 when expanded to 1 when collapsed; the large title
     * fades out as the compact bar fades in. For alpha 0.95 the title alpha is 0.05, so the title
     * is hidden, and the compact bar shows at 0.95 with clicks on. For 0.5, both show at 0.5 and
     * the compact bar ignores taps.
     */
    private fun setTitleStyleTwo(alpha: Float) {
        val titleAlpha = 1 - alpha
        // [0,0.1]
        if (titleAlpha < 0.1f) {
            moodChorusListTitle?.visibility = View.GONE
        } else {
            // [0.1,1]
            moodChorusListTitle?.visibility = View.VISIBLE
            moodChorusListTitle?.alpha = titleAlpha
        }

        // [0,0.1]
        if (alpha < 0.1f) {
            moodChorusListTitleShrinkRoot?.visibility = View.GONE
            moodChorusListTitleShrinkJoinChorus?.visibility = View.GONE
        } else {
            moodChorusListTitleShrinkRoot?.visibility = View.VISIBLE
            moodChorusListTitleShrinkJoinChorus?.visibility = View.VISIBLE
            moodChorusListTitleShrinkRoot?.alpha = alpha
            moodChorusListTitleShrinkJoinChorus?.alpha = alpha
            // Click listeners are attached only when the compact bar is nearly opaque, so taps on
            // a faint, half-faded bar do nothing; below 0.9 they are removed again.
            if (alpha >= 0.9f) {
                moodChorusListTitleShrinkAvatar?.setOnClickListener(mOnBaseClickListener) // 点击头像
                moodChorusListTitleShrinkName?.setOnClickListener(mOnBaseClickListener) // 点击名字
                moodChorusListTitleShrinkJoinChorus?.setOnClickListener(mOnBaseClickListener)// 点击和唱
            } else {
                moodChorusListTitleShrinkAvatar?.setOnClickListener(null) // 点击头像
                moodChorusListTitleShrinkName?.setOnClickListener(null) // 点击名字
                moodChorusListTitleShrinkJoinChorus?.setOnClickListener(null)// 点击和唱

            }
        }
    }

    /**
     * Position 0 enlarges and bolds the new tab; any other position does the same for the hot tab,
     * and the other tab is dimmed to 18sp.
     */
    private fun changeTab(position: Int) {
        if (position == 0) {
            moodChorusListTypeNew?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            moodChorusListTypeNew?.typeface = Typeface.DEFAULT_BOLD
            moodChorusListTypeNew?.setTextColor(ContextCompat.getColor(this, R.color.yc_80b))
            moodChorusListTypeHot?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            moodChorusListTypeHot?.typeface = Typeface.DEFAULT
            moodChorusListTypeHot?.setTextColor(ContextCompat.getColor(this, R.color.yc_50b))
        } else {
            moodChorusListTypeNew?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            moodChorusListTypeNew?.typeface = Typeface.DEFAULT
            moodChorusListTypeNew?.setTextColor(ContextCompat.getColor(this, R.color.yc_50b))
            moodChorusListTypeHot?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            moodChorusListTypeHot?.typeface = Typeface.DEFAULT_BOLD
            moodChorusListTypeHot?.setTextColor(ContextCompat.getColor(this, R.color.yc_80b))
        }
    }

    /**
     * Resumes playback in the selected page and pauses the other one. It reads indexes 0 and 1
     * directly, so the fragment list needs at least two entries. Positions other than 0 and 1
     * change nothing, and only MoodChorusListDetailFragmentV2 pages are touched.
     */
    private fun setMoodHomeResumeContinuePlay(position: Int) {
        if (position == 0) {
            val item0 = mPresenter.getFragments()[0]
            if (item0 is MoodChorusListDetailFragmentV2) {
                item0.resumeOrPause(true)
            }
            val item1 = mPresenter.getFragments()[1]
            if (item1 is MoodChorusListDetailFragmentV2) {
                item1.resumeOrPause(false)
            }
        } else if (position == 1) {
            val item0 = mPresenter.getFragments()[0]
            if (item0 is MoodChorusListDetailFragmentV2) {
                item0.resumeOrPause(false)
            }
            val item1 = mPresenter.getFragments()[1]
            if (item1 is MoodChorusListDetailFragmentV2) {
                item1.resumeOrPause(true)
            }
        }

    }

    override fun initViews() {
        //白底黑字
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        setContentView(R.layout.activity_mood_chorus_list)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        moodGiftTrackView = findViewById(R.id.moodGiftTrackView)

        moodChorusListBack = findViewById(R.id.moodChorusListBack)
        moodChorusListTitle = findViewById(R.id.moodChorusListTitle)
        moodChorusListTitleShrinkRoot = findViewById(R.id.moodChorusListTitleShrinkRoot)
        moodChorusListTitleShrinkAvatar = findViewById(R.id.moodChorusListTitleShrinkAvatar)
        moodChorusListTitleShrinkName = findViewById(R.id.moodChorusListTitleShrinkName)
        moodChorusListTitleShrinkJoinChorus = findViewById(R.id.moodChorusListTitleShrinkJoinChorus)
        moodChorusListContainer = findViewById(R.id.moodChorusListContainer)
        moodChorusListAppBar = findViewById(R.id.moodChorusListAppBar)
        moodChorusListScrollContainer = findViewById(R.id.moodChorusListScrollContainer)
        moodChorusListAvatar = findViewById(R.id.moodChorusListAvatar)
        moodChorusListAvatarName = findViewById(R.id.moodChorusListAvatarName)
        moodChorusListFollow = findViewById(R.id.moodChorusListFollow)
        moodChorusListIntroduction = findViewById(R.id.moodChorusListIntroduction)
        moodChorusListMoodNum = findViewById(R.id.moodChorusListMoodNum)
        moodChorusListJoinChorus = findViewById(R.id.moodChorusListJoinChorus)

        moodChorusListSubTitleLayout = findViewById(R.id.moodChorusListSubTitleLayout)
        moodChorusListTypeNew = findViewById(R.id.moodChorusListTypeNew)
        moodChorusListTypeHot = findViewById(R.id.moodChorusListTypeHot)
        moodChorusListStateFrame = findViewById(R.id.moodChorusListStateFrame)
        moodChorusListViewPage = findViewById(R.id.moodChorusListViewPage)

        moodChorusListException = findViewById(R.id.moodChorusListException)
        moodChorusListErrorMsg = findViewById(R.id.moodChorusListErrorMsg)
        moodChorusListNetError = findViewById(R.id.moodChorusListNetError)



        // Every button shares mOnBaseClickListener; the compact title's views are wired later, in
        // setTitleStyleTwo.
        moodChorusListBack?.setOnClickListener(mOnBaseClickListener) // 返回按钮
        moodChorusListAvatar?.setOnClickListener(mOnBaseClickListener) // 头像
        moodChorusListFollow?.setOnClickListener(mOnBaseClickListener) // 关注
        moodChorusListJoinChorus?.setOnClickListener(mOnBaseClickListener) // 左下角和唱按钮
        moodChorusListTypeNew?.setOnClickListener(mOnBaseClickListener) // 最新
        moodChorusListTypeHot?.setOnClickListener(mOnBaseClickListener) // 最热
        // Tapping the network error view asks the presenter to reload.
        moodChorusListNetError?.setContentViewOnClickListener { mPresenter.retry() } // 点击网络重试

        // AppBarLayout reports 0 when expanded and more negative values as it collapses, so the
        // absolute value is the collapsed distance.
        moodChorusListAppBar?.addOnOffsetChangedListener(OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (mVerticalOffset == verticalOffset) {
                return@OnOffsetChangedListener
            }
            mVerticalOffset = verticalOffset
            // Example: header 300px and dp45 135px give a threshold of 165px. An offset of -200
            // gives fraction 1.0, and an offset of -90 gives 90/300 = 0.3. While the height is
            // still 0, the threshold is negative, so this branch always wins and the division
            // below never sees 0.
            if (abs(verticalOffset) >= getScrollContainerHeight() - dp45) {
                setTitleStyleTwo(1.0f)
            } else {
                val alpha = abs(verticalOffset * 1.0f) / getScrollContainerHeight()
                setTitleStyleTwo(alpha)
            }
        })

        // Defaults to 63dp and is replaced by the real top margin when the track view sits in a
        // FrameLayout.
        trackViewMarginTop = DipPxConversion.dip2px(63f)
        moodGiftTrackView?.apply {
            if (layoutParams is FrameLayout.LayoutParams) {
                trackViewMarginTop = (layoutParams as FrameLayout.LayoutParams).topMargin
            }
        }
        // Pull-to-refresh is forwarded only to the page on screen, and only when it is a
        // BaseMoodListFragment.
        swipeRefreshLayout?.setOnRefreshListener(object : OnRefreshListenerSimpleImp() {
            override fun onRefresh() {
                moodChorusListViewPage?.let {
                    val currentItem = it.currentItem
                    val fragment = mPresenter.getFragments()[currentItem]
                    if (fragment is BaseMoodListFragment) {
                        fragment.onRecyclerViewPullUpToRefresh()
                    }
                }
            }
        })
    }

    private fun showLoading(isShow: Boolean) {
        swipeRefreshLayout?.isRefreshing = isShow
    }

    /**
     * Makes the spinner reflect whether the current page is still doing its first load. Nothing
     * changes when the pager is null or the page does not implement IFragmentPagerStatus.
     */
    private fun tryShowLoading() {
        val position = moodChorusListViewPage?.currentItem
        if (position != null) {
            val fragment = mPresenter.getFragments()[position]
            if (fragment is IFragmentPagerStatus) {
                showLoading(fragment.isInitLoading())
            }
        }
    }

    override fun providePresenter(): MoodChorusListPresenter = MoodChorusListPresenter()
    override fun provideModel(): MoodChorusListModel = MoodChorusListModel(this)
    override fun initData() {}

    /**
     * Each of the four whole-page states shows one of the content, exception and network error
     * views and hides the other two. Only the loading state leaves the spinner running.
     */
    override fun showLoadingUI() {
        showLoading(true)
        moodChorusListContainer?.visibility = View.GONE
        moodChorusListException?.visibility = View.GONE
        moodChorusListNetError?.visibility = View.GONE
    }

    override fun showNetErrorUI() {
        showLoading(false)
        moodChorusListContainer?.visibility = View.GONE
        moodChorusListException?.visibility = View.GONE
        moodChorusListNetError?.visibility = View.VISIBLE
    }

    override fun showCustomizeUI(msg: Int, errno: Int) {
        showLoading(false)
        moodChorusListContainer?.visibility = View.GONE
        moodChorusListNetError?.visibility = View.GONE
        moodChorusListException?.let {
            it.visibility = View.VISIBLE
            // 0 means no message resource was given, so the text is cleared rather than passing 0
            // to setText as a resource id.
            if (msg == 0) {
                moodChorusListErrorMsg?.text = ""
            } else
                moodChorusListErrorMsg?.setText(msg)
        }
    }

    override fun showContentUI() {
        showLoading(false)
        moodChorusListContainer?.visibility = View.VISIBLE
        moodChorusListException?.visibility = View.GONE
        moodChorusListNetError?.visibility = View.GONE
    }

    /**
     * Hides the new/hot tab row and moves the state frame to state 4; showContentFragUI restores
     * the row and uses state 3.
     */
    override fun showEmptyFragUI() {
        showLoading(false)
        moodChorusListSubTitleLayout?.visibility = View.GONE
        moodChorusListStateFrame?.setState(4)
    }

    override fun showContentFragUI() {
        moodChorusListSubTitleLayout?.visibility = View.VISIBLE
        moodChorusListStateFrame?.setState(3)
        // offscreenPageLimit 1 keeps the neighbouring page alive, so with two pages both stay
        // created.
        moodChorusListViewPage?.apply {
            offscreenPageLimit = 1
            setUserInputEnabled(true) // 开启或者禁用滑动
            adapter = object : FragmentStateAdapter(this@MoodChorusListActivity) {
                override fun getItemCount(): Int {
                    return mPresenter.getFragments().size
                }

                // Returns the presenter's existing fragment instances, so index n in the pager and
                // in getFragments always name the same fragment, which the other page-based
                // methods rely on.
                override fun createFragment(position: Int): Fragment {
                    return mPresenter.getFragments()[position]
                }
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // 切换页面时更新标签样式和播放状态
                override fun onPageSelected(position: Int) {
                    changeTab(position)
                    setMoodHomeResumeContinuePlay(position)
                    // tryShowLoading repeats this type check itself and reads the pager's current
                    // item, which is the page just selected.
                    val fragment = mPresenter.getFragments()[position]
                    if (fragment is IFragmentPagerStatus) {
                        tryShowLoading()
                    }
                }
            })
        }
    }

    /**
     * Following succeeded, so the follow button is no longer offered.
     */
    override fun attentionUserSuccess() {
        moodChorusListFollow?.visibility = View.GONE
    }

    /**
     * Fills both the large header and the compact title bar with the same name and avatar. The
     * follow button shows only when the user is not yet followed.
     */
    override fun showUserInfo(baseUser: BaseUserEntity, isAttention: Boolean, chorusNum: Int, describe: String?) {
        moodChorusListTitleShrinkName?.text = baseUser.nickname
        moodChorusListAvatarName?.text = baseUser.nickname
        ImageLoader.ins().displayImage(baseUser.portrait, moodChorusListAvatar, mPresenter.getOptions())
        ImageLoader.ins().displayImage(baseUser.portrait, moodChorusListTitleShrinkAvatar, mPresenter.getOptions())
        moodChorusListFollow?.visibility = if (isAttention) View.GONE else View.VISIBLE
        // chorusNum both picks the plural form and fills the count placeholder.
        moodChorusListMoodNum?.text = resources.getQuantityString(R.plurals.mood_chorus_list_amount_choral_works, chorusNum, chorusNum)

        // The description becomes spannable text with tappable topics; an empty result hides the
        // line entirely.
        val spannableTopics = CommonUtils.getSpannableTopics(this, describe)
        if (TextUtils.isEmpty(spannableTopics)) {
            moodChorusListIntroduction?.visibility = View.GONE
        } else {
            moodChorusListIntroduction?.apply {
                visibility = View.VISIBLE
                // Needed so the topic spans respond to touches.
                movementMethod = TouchLinkMovementMethod.getInstance()
                text = spannableTopics
            }
        }

        // Primes the header height cache now that the header content is set, so later offset
        // callbacks can compute a real fraction.
        getScrollContainerHeight()
    }

    override val viewPager2: ViewPager2?
        get() = moodChorusListViewPage

    /**
     * Stops queued send animations and closes any video effect that is showing.
     */
    override fun onPauseGift() {
        MoodGiftAnimationController.get().clearSendAnimation()
        mMoodVideoGiftAnimateDialog?.dismiss()
    }

    override fun onResumeGift() {}

    /**
     * When an effect starts, any previous dialog is closed and a new one is attached to rootView,
     * 7.5dp below the track view's top margin. Completion reports back through
     * callback.onEffectAnimationEnd, while closing the video clears all send animations.
     */
    private val effectAnimationListener: AnimationManager.IEffectAnimationListener = object : AnimationManager.IEffectAnimationListener {
        override fun onEffectAnimationStart(giftInfo: GiftsInfo, isSend: Boolean, callback: AnimationManager.IEffectAnimationCallback) {
            //礼物特效开始播放
            mMoodVideoGiftAnimateDialog?.dismiss()
            val rootView = findViewById<View>(R.id.rootView)
            mMoodVideoGiftAnimateDialog = MoodVideoGiftAnimateDialog.makeByCard(
                    rootView as ViewGroup, giftInfo.effectUrl, 0,
                    trackViewMarginTop + DipPxConversion.dip2px(7.5f),
                    object : SimpleOnVideoGiftListener() {
                        override fun onVideoGiftComplete() {
                            callback.onEffectAnimationEnd()
                        }

                        override fun onVideoGiftClose(mode: Int) {
                            MoodGiftAnimationController.get().clearSendAnimation()
                        }
                    })
            mMoodVideoGiftAnimateDialog?.show()
        }

        override fun onEffectAnimationCancel(giftInfo: GiftsInfo?) {}
    }

    /**
     * The track view is tagged with moodId before the controller starts its animation, with this
     * activity's listener handling the video effects.
     */
    override fun onSendEffectGift(moodId: String, giftSendEntities: java.util.ArrayList<GiftSendEntity>) {
        //给跑道添加礼物特效视图
        moodGiftTrackView?.let {
            it.tag = moodId
            MoodGiftAnimationController.get().playSendGiftAnim(
                    moodId, it,
                    giftSendEntities, true,
                    effectAnimationListener)
        }
    }

    override fun showRefreshLoading(show: Boolean) {
        showLoading(show)
    }

    /**
     * Once a page finishes loading, the spinner is re-synced with the current page's loading
     * status.
     */
    override fun loadFinish() {
        tryShowLoading()
    }

    companion object {
        /**
         * The only data passed in is moodId, stored under the "mood_id" extra.
         */
        fun startMoodChorusListActivity(context: Context, moodId: String) {
            val intent = Intent(context, MoodChorusListActivity::class.java)
            intent.putExtra("mood_id", moodId)
            context.startActivity(intent)
        }
    }

}
