/*
 * Shows the detail page for one mood topic. It has a collapsing header with the title, post count,
 * intro and banner, and below it a two-page pager of mood lists supplied by the presenter. The
 * presenter reports load results back through the IView callbacks: on success the header and pager
 * are filled, and on failure an error state and a fallback top bar appear. Scrolling the app bar
 * drives a single alpha value that fades the toolbar, title, back icon and status-bar mode
 * together. Gift sends run on a track view, and full-screen effects play in a dialog placed just
 * below it.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.analysis.BuglyManager
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.banner.BannerView
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindChild2
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback
import com.pelnoren.chunk.app.widget.recycler.refresh.OnRefreshListenerSimpleImp
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodVideoGiftAnimateDialog
import com.pelnoren.chunk.controller.activity.mood.mooddetails.SimpleOnVideoGiftListener
import com.pelnoren.chunk.controller.fragment.mood.BaseMoodListFragment
import com.pelnoren.chunk.model.home.mood.MoodTopicDetailEntity
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.mood.gift.GiftsInfo
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.party.R

/**
 * Acts as the MVP view for the topic presenter and as the refresh callback target for the list
 * fragments, which are given this activity in showContentView.
 */
class TopicDetailActivity : BaseMVPFrameActivity<TopicDetailPresenter, TopicDetailModel>(), TopDetailConsole.IView, IRefreshChildCallback {
    private var accompanyBanner: BannerView? = null
    private var bannerAdapter: TopicBannerAdapter? = null
    private var imgTopicBg: ImageView? = null
    private var tvTopicTitle: BaseTextView? = null

    @JvmField
    var tvDec: BaseTextView? = null// 话题介绍
    private var tvTopicNum: BaseTextView? = null
    @JvmField
    var moodTopicDetailTypeNew: BaseTextView? = null

    @JvmField
    var moodTopicDetailTypeHot: BaseTextView? = null
    var moodTopicDetailViewPage: ViewPager2? = null
    var imgBack : ImageView? = null
    private var titleLayout: View? = null
    private var toolBar : View? = null
    @JvmField
    var framePublish: View? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null
    private var topView: TopView? = null
    /**
     * Alpha from the previous app-bar offset change. It is compared with the new alpha to detect
     * when the value crosses 0.5 and the status-bar mode must switch.
     */
    private var mCurrAlpha = 0f
    /**
     * Absolute app-bar offset last handled, so repeated callbacks with the same offset are
     * skipped.
     */
    private var mVerticalOffset = 0
    @JvmField
    var titleStr: String? = null
    @JvmField
    var topicType: Int? = null
    @JvmField
    var topicDecStr: String? = null
    private var moodGiftTrackView: AnimationGiftTrackView? = null
    private var mMoodVideoGiftAnimateDialog: MoodVideoGiftAnimateDialog? = null
    private var moodTopicDetailAppBar: AppBarLayout? = null
    private var moodTopicDetailSubTitleLayout: LinearLayout? = null

    /**
     * Scrollable height of the header, measured lazily by getScrollHeight. A value of 0 means it
     * is not yet measured.
     */
    private var topBgViewHeight = 0
    /**
     * Top margin of the gift track view. It is also used to place the video gift dialog, so it is
     * set in both branches of initViews.
     */
    private var trackMarginTop = 0

    override fun initData() {}

    /**
     * Translucent mode is set before the layout is inflated. The content view must be set before
     * initFindView, because every view lookup depends on it.
     */
    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true)
        val height = DipPxConversion.dip2px(48f)
        val marginTop = resources.getDimensionPixelOffset(R.dimen.padding_large)
        setContentView(R.layout.activity_mood_topic_detail)

        initFindView()
        initViewEvent()

        // When the app draws under the status bar, each top-anchored view is pushed down by
        // statusBarHeight. For example, with a 48dp toolbar (say 144px) and a 72px status bar, the
        // toolbar becomes 216px tall and the gift track margin becomes 216 plus padding_large.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            var layoutParams: FrameLayout.LayoutParams = toolBar!!.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = height + statusBarHeight
            toolBar?.layoutParams = layoutParams

            if(moodGiftTrackView!=null) {
                var layoutParams: RelativeLayout.LayoutParams =  moodGiftTrackView!!.layoutParams as RelativeLayout.LayoutParams
                trackMarginTop = height + statusBarHeight + marginTop
                layoutParams.topMargin = trackMarginTop
                moodGiftTrackView!!.layoutParams = layoutParams
            }

            var titleLayoutParams = titleLayout!!.layoutParams as Toolbar.LayoutParams
            titleLayoutParams.topMargin = statusBarHeight
            titleLayout?.layoutParams = titleLayoutParams

            var layoutParamsTopView = topView!!.layoutParams as RelativeLayout.LayoutParams
            layoutParamsTopView.topMargin = statusBarHeight
            topView?.layoutParams = layoutParamsTopView


            var topicNumLayoutParams = tvTopicNum!!.layoutParams as ConstraintLayout.LayoutParams
            topicNumLayoutParams.setMargins(topicNumLayoutParams.leftMargin, topicNumLayoutParams.topMargin+statusBarHeight, topicNumLayoutParams.rightMargin, topicNumLayoutParams.bottomMargin)
            tvTopicNum?.layoutParams = topicNumLayoutParams
        }else{
            trackMarginTop = (moodGiftTrackView!!.layoutParams as RelativeLayout.LayoutParams).topMargin
        }

    }

    private fun initFindView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        moodGiftTrackView = findViewById(R.id.moodGiftTrackView)
        toolBar = findViewById(R.id.tool_bar)
        titleLayout = findViewById(R.id.titleLayout)
        imgBack = findViewById(R.id.imgBack)
        tvTopicTitle = findViewById(R.id.tvTopicTitle)
        moodTopicDetailTypeNew = findViewById(R.id.moodTopicDetailTypeNew)
        moodTopicDetailTypeHot = findViewById(R.id.moodTopicDetailTypeHot)
        moodTopicDetailViewPage = findViewById(R.id.moodTopicDetailViewPage)
        accompanyBanner = findViewById(R.id.accompanyBanner)
        tvDec = findViewById(R.id.tvDec)
        tvTopicNum = findViewById(R.id.tvTopicNum)
        imgTopicBg = findViewById(R.id.imgTopicBg)
        moodTopicDetailAppBar = findViewById(R.id.moodTopicDetailAppBar)
        stateFrameLayout = findViewById(R.id.stateFrameLayout)
        framePublish = findViewById(R.id.framePublish)
        moodTopicDetailSubTitleLayout = findViewById(R.id.moodTopicDetailSubTitleLayout)
        topView = findViewById(R.id.topView)
        // The fallback top bar is made transparent with no divider so it sits over the header
        // image. It is shown only when the topic request fails.
        if (topView != null) {
            topView!!.setLayoutBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            topView!!.showBottomLine(false)
        }
        mPresenter.initBannerView()

        // A pull-to-refresh does not reload the topic itself. It asks the current page's fragment
        // to reload, and only if that fragment implements IRefreshBindChild2.
        swipeRefreshLayout?.setOnRefreshListener(object : OnRefreshListenerSimpleImp() {
            override fun onRefresh() {
                val fragment = curFragment as? IRefreshBindChild2
                fragment?.onLoadData(true)
            }
        })
    }

    /**
     * 展示Banner
     */
    override fun showBanner(topicId: String, topicTitle: String) {
        bannerAdapter = TopicBannerAdapter(supportFragmentManager, accompanyBanner!!, topicId, topicTitle)
        accompanyBanner?.setAdapter(bannerAdapter)
    }

    override fun dismissVideoGiftAnimateDialog() {
        if (mMoodVideoGiftAnimateDialog != null) {
            mMoodVideoGiftAnimateDialog!!.dismiss()
        }
    }

    override fun onPauseGift() {
        MoodGiftAnimationController.get().clearSendAnimation()
        if (mMoodVideoGiftAnimateDialog != null) {
            mMoodVideoGiftAnimateDialog!!.dismiss()
        }
    }

    override fun onResumeGift() {}
    private fun initViewEvent() {
        framePublish?.setOnClickListener(onBaseClickListener)
        imgBack?.setOnClickListener(onBaseClickListener)
        moodTopicDetailTypeNew?.setOnClickListener(onBaseClickListener)
        moodTopicDetailTypeHot?.setOnClickListener(onBaseClickListener)
        tvDec?.setOnClickListener(onBaseClickListener)
        // Tapping the failure page shows the spinner, moves the state layout back to state 1 and
        // asks the presenter to retry.
        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                swipeRefreshLayout?.setRefreshing(true)
                stateFrameLayout?.setState(1)
                mPresenter.retry()
            }
        })
        // AppBarLayout reports offsets of 0 or less, where 0 means fully expanded, so
        // pull-to-refresh is allowed only while the header is fully open.
        moodTopicDetailAppBar?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val absOffset = Math.abs(verticalOffset)
            if (mVerticalOffset != absOffset) {
                swipeRefreshLayout?.setCanRefresh(verticalOffset >= 0)
                mVerticalOffset = absOffset
                // While getScrollHeight() is 0, alpha is 0 until the height has been measured.
                val scrollHeight = getScrollHeight()
                // For example, a 400px scroll height with an offset of -200 gives alpha 0.5.
                // Anything beyond 400px is clamped to 1.
                var alpha =
                    if (scrollHeight > 0) absOffset / (1.0f * scrollHeight) else 0f
                if (alpha >= 1) {
                    alpha = 1f
                }
                // The title blends from white to black and the toolbar from transparent to opaque
                // white as the header collapses.
                tvTopicTitle?.setTextColor(
                    CommonUtils.changeColor(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        ), ContextCompat.getColor(this, R.color.black), alpha
                    )
                )
                toolBar?.setBackgroundColor(
                    CommonUtils.changeAlpha(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        ), alpha
                    )
                )
                // The status-bar mode is switched only when alpha crosses 0.5 in either direction,
                // not on every offset change.
                if (mCurrAlpha > 0.5f && alpha <= 0.5f) {
                    StatusBarUtil.setStatusBarTranslucentMode(this, false)
                } else if (mCurrAlpha < 0.5f && alpha >= 0.5f) {
                    StatusBarUtil.setStatusBarTranslucentMode(this, true)
                }
                mCurrAlpha = alpha
                // The alpha byte is placed in the top 8 bits with RGB left at zero, which tints
                // the back icon black. For example, alpha 0.5 gives 128 shl 24, which is
                // 0x80000000.
                imgBack!!.setColorFilter((255 * alpha + 0.5f).toInt() shl 24)
            }
        })
    }

    /**
     * The listener is created lazily on its first use in initViewEvent, and the same instance is
     * shared by all five clickable views.
     */
    private val onBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == imgBack) {
                    onBackPressed()
                } else if (v == framePublish) {
                    // Topic type 0 opens the mood-record creator. Any other type, including a type
                    // not yet loaded (null), opens the song dialog.
                    if (topicType != null && topicType == 0) {
                        mPresenter.openCreateMoodRecord()
                    } else {
                        mPresenter.openTopicSongDialog()
                    }
                } else if (v == tvDec) {
                    // The full intro opens only after a title has been loaded. topicDecStr may
                    // still be null at that point.
                    titleStr?.let { TopicDecActivity.startTopicDecActivity(this@TopicDetailActivity, it, topicDecStr) }
                } else if (v == moodTopicDetailTypeNew) {
                    // Tapping a tab only moves the pager. The tab styling follows from
                    // onPageSelected, which calls changeTab.
                    moodTopicDetailViewPage?.let { it.setCurrentItem(0) }
                } else if (v == moodTopicDetailTypeHot) {
                    moodTopicDetailViewPage?.let { it.setCurrentItem(1) }
                }
            }
        }
    }

    /**
     * Page 0 emphasises the New tab and any other page emphasises the Hot tab, using 24sp bold
     * yc_80b for the selected tab against 18sp regular yc_50b.
     */
    private fun changeTab(position: Int) {
        if (position == 0) {
            moodTopicDetailTypeNew?.let { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f) }
            moodTopicDetailTypeNew?.let { it.setTypeface(Typeface.DEFAULT_BOLD) }
            moodTopicDetailTypeNew?.let { it.setTextColor(ContextCompat.getColor(this, R.color.yc_80b)) }
            moodTopicDetailTypeHot?.let { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f) }
            moodTopicDetailTypeHot?.let { it.setTypeface(Typeface.DEFAULT) }
            moodTopicDetailTypeHot?.let { it.setTextColor(ContextCompat.getColor(this, R.color.yc_50b)) }
        } else {
            moodTopicDetailTypeNew?.let { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f) }
            moodTopicDetailTypeNew?.let { it.setTypeface(Typeface.DEFAULT) }
            moodTopicDetailTypeNew?.let { it.setTextColor(ContextCompat.getColor(this, R.color.yc_50b)) }
            moodTopicDetailTypeHot?.let { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f) }
            moodTopicDetailTypeHot?.let { it.setTypeface(Typeface.DEFAULT_BOLD) }
            moodTopicDetailTypeHot?.let { it.setTextColor(ContextCompat.getColor(this, R.color.yc_80b)) }
        }
    }

    override fun providePresenter(): TopicDetailPresenter {
        return TopicDetailPresenter()
    }

    override fun provideModel(): TopicDetailModel {
        return TopicDetailModel()
    }

    /**
     * The state layout is set to 3 before the isFinishing check. A null entity leaves the page
     * content and the publish button unchanged.
     */
    override fun onRequestTopicsSuccess(topics: MoodTopicDetailEntity?) {
        stateFrameLayout?.setState(3)
        if (isFinishing()) {
            return
        }
        if (topics != null) {
            showContentView()
            // The header is re-expanded so a reload starts from the top, and the fallback top bar
            // from a previous failure is hidden.
            moodTopicDetailAppBar?.setExpanded(true)
            if (topView != null) {
                topView!!.visibility = View.GONE
            }
            titleStr = topics.topic?.title
            topicType = topics.topic?.type
            topicDecStr = topics.topic?.intro
            tvTopicTitle?.text = titleStr
            // A topic without feedsNum is shown with a count of 0.
            tvTopicNum?.let { it.text = resources.getString(R.string.mood_topic_num, NumberUtil.formatNumber(this, topics.topic?.feedsNum?.toLong() ?: 0L)) }
            var topicIntro: String? = topics.topic?.intro
            // Line breaks are turned into two spaces so that calculateText measures the intro as
            // one flowing paragraph.
            topicIntro = topicIntro?.replace("[\\n\\r]".toRegex(), "  ")
            calculateText(topicIntro)
            ImageLoader.ins().displayImage(topics.topic?.image, imgTopicBg, LoadImageUtils.getBuilder(R.drawable.topic_img_default_huge).build())
            val beatPlaceLists = topics.beats
            val scenarioLists = topics.scenarios
            // The banner is hidden only when both beats and scenarios are null or empty. When both
            // exist, setData is called twice, with beats first and scenarios second.
            if ((beatPlaceLists == null || beatPlaceLists.isEmpty()) && (scenarioLists == null || scenarioLists.isEmpty())) {
                accompanyBanner?.visibility = View.GONE
            } else {
                accompanyBanner?.visibility = View.VISIBLE
                if (beatPlaceLists != null && !beatPlaceLists.isEmpty()) {
                    @Suppress("UNCHECKED_CAST")
                    bannerAdapter?.setData(beatPlaceLists as List<IEntity>)
                }
                if (scenarioLists != null && !scenarioLists.isEmpty()) {
                    @Suppress("UNCHECKED_CAST")
                    bannerAdapter?.setData(scenarioLists as List<IEntity>)
                }
            }
            framePublish?.let { it.visibility = View.VISIBLE }

            // Resetting the height forces getScrollHeight to measure again, because the new title
            // and intro can change the header's height.
            topBgViewHeight = 0
        }
    }

    private fun showContentView() {
        if(moodTopicDetailViewPage == null){
            return
        }
        // Each BaseMoodListFragment gets this activity as its refresh callback before the adapter
        // is attached. The adapter reads the presenter's fragment list live for both its count and
        // its pages.
        moodTopicDetailViewPage?.let {
            it.offscreenPageLimit = 1
            it.isUserInputEnabled = true
            for (fragment in mPresenter.fragments) {
                if (fragment is BaseMoodListFragment) {
                    fragment.setRefreshCallBack(this)
                }
            }
            var adapter = object : FragmentStateAdapter(this@TopicDetailActivity) {
                override fun getItemCount(): Int {
                    return mPresenter.fragments.size
                }
                override fun createFragment(position: Int): Fragment {
                    return mPresenter.fragments.get(position)
                }
            }
            moodTopicDetailViewPage?.adapter = adapter
            moodTopicDetailViewPage?.registerOnPageChangeCallback(object:ViewPager2.OnPageChangeCallback(){
                // Selecting a page restyles the tabs, resumes playback on the selected list while
                // pausing the other, and then syncs the spinner.
                override fun onPageSelected(position: Int) {
                    changeTab(position)
                    setMoodHomeResumeContinuePlay(position)
                    showLoading()
                }
            })
        }
    }

    /**
     * The spinner mirrors whether the current page's fragment is still in its first load. Nothing
     * changes if the pager is missing, the list is empty or the fragment is not an
     * IRefreshBindChild2.
     */
    private fun showLoading() {
        if (moodTopicDetailViewPage != null && mPresenter.fragments.size > 0) {
            val fragment = mPresenter.fragments.get(moodTopicDetailViewPage!!.currentItem)
            if (fragment is IRefreshBindChild2) {
                var initLoading: Boolean = fragment.isInitLoading()
                swipeRefreshLayout?.setRefreshing(initLoading)
            }
        }
    }

    /**
     * Returns the presenter fragment at the pager's current position. It is null when the pager is
     * missing or the presenter has no fragments.
     */
    private val curFragment: Fragment?
        private get() {
            if (moodTopicDetailViewPage == null) {
                return null
            }
            val fragments = mPresenter.fragments
            var fragment: Fragment? = null
            if (fragments.size > 0) {
                fragment = fragments[if (moodTopicDetailViewPage != null) moodTopicDetailViewPage!!.currentItem else 0]
            }
            return fragment
        }

    /**
     * On failure the fallback top bar shows the requested title, since the header has no data.
     * TOPIC_DETAIL_ERROR selects state 4, and every other error selects state 2.
     */
    override fun onRequestTopicsFailed(errno: Int, errMsg: String?, topicTitle: String) {
        if (topView != null) {
            topView!!.visibility = View.VISIBLE
            topView!!.initCommonTop(topicTitle)
        }
        framePublish?.let { it.visibility = View.GONE }
        if (errno == ErrorCodeConfig.TOPIC_DETAIL_ERROR) {
            stateFrameLayout?.setState(4)
        } else {
            stateFrameLayout?.setState(2)
        }
        swipeRefreshLayout?.setRefreshing(false)
    }

    override fun showLoadingUI() {
        framePublish?.let { it.visibility = View.GONE }
        swipeRefreshLayout?.setRefreshing(true)
    }

    override fun showNetErrorUI() {
        swipeRefreshLayout?.setRefreshing(false)
        stateFrameLayout?.setState(2)
    }

    override fun getViewPager2(): ViewPager2? {
        return moodTopicDetailViewPage
    }

    /**
     * Hiding is not forced. When show is false, the spinner is set from the current fragment's
     * first-load state, so it stays visible while that page is still loading.
     */
    override fun showRefreshLoading(show: Boolean) {
        if (show) {
            swipeRefreshLayout?.setRefreshing(true)
        } else {
            showLoading()
        }
    }

    override fun loadFinish() {
        showLoading()
    }

    private val effectAnimationListener: AnimationManager.IEffectAnimationListener =
        object : AnimationManager.IEffectAnimationListener {
            // Any dialog still open is dismissed before a new one is made, so at most one effect
            // dialog is referenced. The dialog sits 7.5dp below the gift track's top margin.
            override fun onEffectAnimationStart(
                    giftInfo: GiftsInfo,
                    isSend: Boolean, callback: AnimationManager.IEffectAnimationCallback
            ) {
                if (mMoodVideoGiftAnimateDialog != null) {
                    mMoodVideoGiftAnimateDialog!!.dismiss()
                }
                mMoodVideoGiftAnimateDialog = MoodVideoGiftAnimateDialog.Companion.makeByCard(
                        findViewById<View>(R.id.rootView) as ViewGroup, giftInfo.effectUrl, 0, (trackMarginTop + DipPxConversion.dip2px(7.5f)), object : SimpleOnVideoGiftListener() {
                    // Closing the effect by the user clears the running send animations.
                    override fun onVideoGiftClose(reserved: Int) {
                        // 关闭当前正在播放的礼物特效
                        MoodGiftAnimationController.get().clearSendAnimation()
                    }

                    // Only a completed video reports the end back to the animation manager through
                    // the supplied callback.
                    override fun onVideoGiftComplete() {
                        callback.onEffectAnimationEnd()
                    }
                })
                mMoodVideoGiftAnimateDialog!!.show()
            }

            override fun onEffectAnimationCancel(giftInfo: GiftsInfo?) {}
        }

    /**
     * The track view is tagged with the mood id and reused for each send. Nothing plays if the
     * layout has no track view.
     */
    fun onSendEffectGift(moodId: String, giftSendEntities: ArrayList<GiftSendEntity>) {
        if (moodGiftTrackView != null) {
            moodGiftTrackView!!.tag = moodId
            MoodGiftAnimationController.get().playSendGiftAnim(moodId,
                moodGiftTrackView!!,
                giftSendEntities,
                true,
                effectAnimationListener)
        }
    }

    /*
    选中页继续播放，另一页暂停
     */
    private fun setMoodHomeResumeContinuePlay(position: Int) {
        // Index 0 and index 1 are read directly for both positions, and only TopicMoodListFragment
        // pages are resumed or paused. Other positions change nothing.
        val mFragmentList: List<Fragment> = mPresenter.fragments
        if (position == 0) {
            val squareFragment = mFragmentList[0]
            if (squareFragment is TopicMoodListFragment) {
                squareFragment.resumeOrPause(true)
            }
            val studyFragment = mFragmentList[1]
            if (studyFragment is TopicMoodListFragment) {
                studyFragment.resumeOrPause(false)
            }
        } else if (position == 1) {
            val studyFragment = mFragmentList[0]
            if (studyFragment is TopicMoodListFragment) {
                studyFragment.resumeOrPause(false)
            }
            val squareFragment = mFragmentList[1]
            if (squareFragment is TopicMoodListFragment) {
                squareFragment.resumeOrPause(true)
            }
        }
    }

    /**
     * The first calls return 0 and post a measurement that runs after layout. The result is the
     * app bar height minus the subtitle row and the toolbar, which is the distance the header can
     * collapse. For example, 900 minus 120 minus 216 gives 684.
     */
    private fun getScrollHeight(): Int {
        var offset = topBgViewHeight
        if (topBgViewHeight > 0) {
            offset = topBgViewHeight
        } else {
            moodTopicDetailAppBar?.post {
                topBgViewHeight = moodTopicDetailAppBar!!.height - moodTopicDetailSubTitleLayout!!.height - toolBar!!.height
            }
        }
        return offset
    }

    /**
     * An empty or null intro leaves tvDec as it was.
     */
    private fun calculateText(text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val text = text
        val oneLineSize: Int
        // The text is laid out at tvDec's current width with its paint, without line-spacing
        // extras or include-pad, to find where the second line ends.
        val staticLayout = StaticLayout(text, tvDec?.getPaint(), tvDec?.width?:0, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        // getLineEnd(1) is the character offset where the second line ends. A one-line text has no
        // second line: its length is taken, so the length check below fails and the text is shown
        // in full.
        oneLineSize = if (staticLayout.lineCount > 1) staticLayout.getLineEnd(1) else text!!.length
        // For example, if the second line ends at offset 60 in a 100-character intro, the first 54
        // characters are kept, then "..." and the topic_dec_more label are appended.
        if (oneLineSize > 0 && text!!.length > oneLineSize) {
            val sb = StringBuilder()
            // When the second line ends before offset 6, the start index would be negative. The
            // catch then keeps oneLineSize characters instead and reports the text.
            try {
                sb.append(text.substring(0, oneLineSize - 6))
            } catch (s: StringIndexOutOfBoundsException) {
                sb.append(text.substring(0, oneLineSize))
                BuglyManager.report(IgnoreHCIndexOutOfBoundsException("String index out of range ;text = " + text))
            }
            sb.append("...")
            val feedback: String = resources.getString(R.string.topic_dec_more)
            val feedbackLength = feedback.length
            sb.append(feedback)
            val spannableText = SpannableString(sb)
            //变色red
            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_red))
            //加粗
            val styleSpan = StyleSpan(Typeface.BOLD)
            // Both spans cover only the trailing label, so that label alone is drawn in main_red
            // and bold.
            spannableText.setSpan(foregroundColorSpan, spannableText.length - feedbackLength, spannableText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            spannableText.setSpan(styleSpan, spannableText.length - feedbackLength, spannableText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvDec?.let { it.text = spannableText }
        } else {
            tvDec?.let { it.text = text }
        }
    }

    /**
     * A dedicated subclass so that reports from this truncation path can be told apart from other
     * index errors.
     */
    class IgnoreHCIndexOutOfBoundsException(cause: String?) :
        StringIndexOutOfBoundsException(cause)

    companion object {
        @JvmStatic
        fun startTopicDetailActivity(context: Context, topicId: String, topicTitle: String? = "") {
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("topicId", topicId)
            intent.putExtra("topicTitle", topicTitle)
            context.startActivity(intent)
        }
    }
}
