/*
 * Runs a screen with three linked views: a looping top carousel of scripts, a horizontal strip of
 * category tabs and a paged list of scripts for each category. The activity is the passive view of
 * a presenter. initViews wires the widgets and callbacks, user and pager events go to mPresenter,
 * and the presenter answers through the IView methods, which fill the three adapters and switch
 * two StateFrameLayouts. The list pager's page callback keeps the tabs and list pages in step: it
 * highlights the tab, scrolls the strip and asks for that category's scripts.
 */
package com.pelnoren.chunk.controller.activity.mood.page.sing

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.mood.edit.image.MoodEditImageComponentTabItemDecoration
import com.pelnoren.chunk.controller.activity.mood.page.adapter.sing.MoodSingListAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.sing.MoodSingListAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.adapter.sing.MoodSingScriptTabAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.sing.MoodSingTopAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.sing.MoodSingTopAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.imp.sing.MoodSingListCallback
import com.pelnoren.chunk.controller.activity.mood.page.imp.sing.MoodSingScriptTabCallback
import com.pelnoren.chunk.controller.activity.mood.page.imp.sing.MoodSingTopCallback
import com.pelnoren.chunk.controller.activity.mood.page.util.ScalePage2Transformer
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

/**
 * Acts as the presenter's view and as the callback target for all three adapters, so every adapter
 * event goes through the overrides below.
 */
class MoodSingActivity :
    BaseMVPFrameActivity<MoodSingContract.IPresenter, MoodSingContract.IModel>(),
    MoodSingContract.IView, MoodSingScriptTabCallback, MoodSingTopCallback, MoodSingListCallback {

    /**
     * State layout around the top carousel; onMoodSingScriptsSucceed sets it apart from the
     * page-wide one below.
     */
    private var view_pager2_view_state_frame_layout: StateFrameLayout? = null
    /**
     * Page-wide state layout, shown in state 1 while loading and switched by the load results.
     */
    private var state_frame_layout: StateFrameLayout? = null

    private var mMoodSingTopAdapter: MoodSingTopAdapter? = null

    private var mood_sing_part_rv_tabs: RecyclerView? = null
    private var mMoodSingScriptTabAdapter: MoodSingScriptTabAdapter? = null

    private var mood_sing_part_vp_scripts: ViewPager2? = null
    private var mMoodSingListAdapter: MoodSingListAdapter? = null

    private var view_top_pager2_view: ViewPager2? = null

    /**
     * The base class gets its model and presenter from these two factories; mPresenter is then
     * used throughout.
     */
    override fun provideModel(): MoodSingContract.IModel {
        return MoodSingModel()
    }

    override fun providePresenter(): MoodSingContract.IPresenter {
        return MoodSingPresenter()
    }

    override fun initData() {}

    override fun initViews() {
        supportStatusBar(true)
        setKeepScreenOn()
        setContentView(R.layout.part_mood_page_sing)

        // Both click targets share one listener, which branches on the view id.
        findViewById<View>(R.id.mood_fl_close).setOnClickListener(mOnBaseClickListener)
        supportTitleView(findViewById(R.id.mood_fl_tab), true)

        state_frame_layout = findViewById(R.id.state_frame_layout)
        state_frame_layout?.let { stateFrameLayout ->
            stateFrameLayout.setState(1)
            // A retry puts the layout back into the loading state first, then asks the presenter
            // to reload.
            stateFrameLayout.resetOnRetryListener {
                stateFrameLayout.setState(1)
                mPresenter.onResetOnRetry()
            }
        }

        findViewById<View>(R.id.mood_ll_search).setOnClickListener(mOnBaseClickListener)

        view_pager2_view_state_frame_layout =
            findViewById(R.id.view_pager2_view_state_frame_layout)

        view_top_pager2_view = findViewById(R.id.view_pager2_view)

        mMoodSingTopAdapter = MoodSingTopAdapter(this)
        view_top_pager2_view?.let { pager2 ->
            val totalPadding = DipPxConversion.dip2px(24f)
            val width = DeviceConfig.deviceWidthPixels() - totalPadding * 2
            val height = width * 1.26
            pager2.layoutParams.height = height.toInt()

            (pager2.getChildAt(0)).apply {
                overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                if (this is RecyclerView) {
                    setPadding(totalPadding, 0, totalPadding, 0)
                    clipToPadding = false
                }
            }

            // Scaling and a 1 dp margin are combined because a ViewPager2 takes only one page
            // transformer.
            val compositePageTransformer = CompositePageTransformer()
            val scalePageTransformer =
                ScalePage2Transformer()
            compositePageTransformer.addTransformer(scalePageTransformer)
            compositePageTransformer.addTransformer(MarginPageTransformer(DipPxConversion.dip2px(1f)))
            pager2.setPageTransformer(compositePageTransformer)
            pager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                // Holds the last selected page, so that the idle-state handler knows where the
                // pager came to rest.
                private var position: Int = 0

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mPresenter.onTopPageSelected(position)

                    this.position = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    when (state) {
                        ViewPager2.SCROLL_STATE_IDLE -> {
                            // When settled on an edge page, jump to its counterpart to loop the pager
                            mMoodSingTopAdapter?.let {
                                // With exactly two items, page 0 would map to itemCount − 2 = 0,
                                // itself, so the first branch yields false and no jump happens.
                                val isPerforming = when (this.position) {
                                    0 -> {
                                        it.itemCount - 2 != 0
                                    }
                                    it.itemCount - 1 -> {
                                        1 > -1
                                    }
                                    else -> {
                                        false
                                    }
                                }
                                if (isPerforming) {
                                    // For example, with 5 items, resting on page 0 jumps to 3 and
                                    // resting on page 4 jumps to 1.
                                    val completeIndex = when (this.position) {
                                        0 -> {
                                            it.itemCount - 2
                                        }
                                        it.itemCount - 1 -> {
                                            1
                                        }
                                        else -> {
                                            -1
                                        }
                                    }
                                    // The jump is made without animation, so no scroll is shown;
                                    // it also fires onPageSelected for the new index, so the
                                    // presenter hears of it too.
                                    pager2.setCurrentItem(completeIndex, false)
                                    // After the jump, the holder found for the stored position, if
                                    // still bound, is transformed with offset 0f, the value used
                                    // for a centred page.
                                    getMoodSingTopPositionHolder(this.position)?.also {
                                        scalePageTransformer.transformPage(it.itemView, 0f)
                                    }
                                }
                            }
                        }
                    }
                }
            })

            // Keeps three pages bound on each side, which lets the padded neighbours render and
            // lets findViewHolderForAdapterPosition find holders near the current page.
            pager2.offscreenPageLimit = 3
            pager2.adapter = mMoodSingTopAdapter
        }

        mood_sing_part_rv_tabs = findViewById(R.id.mood_sing_part_rv_tabs)
        mMoodSingScriptTabAdapter =
            MoodSingScriptTabAdapter(
                this,
                this
            )
        mood_sing_part_rv_tabs?.let {
            // With no item animator, changes to tab items apply at once instead of animating.
            it.itemAnimator = null
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
            it.addItemDecoration(MoodEditImageComponentTabItemDecoration())
            it.adapter = mMoodSingScriptTabAdapter
        }

        mood_sing_part_vp_scripts = findViewById(R.id.mood_sing_part_vp_scripts)
        mMoodSingListAdapter =
            MoodSingListAdapter(
                this,
                this
            )
        mood_sing_part_vp_scripts?.let {
            it.adapter = mMoodSingListAdapter
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Every list page change, whether swiped or set by a tab click through
                // onItemClick, highlights the tab, requests that category's scripts and scrolls
                // the strip. All three steps are skipped while the tab adapter is null.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mMoodSingScriptTabAdapter?.let {
                        it.onPageSelected(position)

                        mPresenter.requestSingMoodScript(position)

                        mood_sing_part_rv_tabs?.smoothScrollToPosition(position)
                    }
                }
            })
        }
    }

    override fun onMoodSingScriptsSucceed(
        scripts: MutableList<MoodScriptDetailEntityV2>,
        categories: ArrayList<MoodScriptCategoryEntityV2>?
    ) {
        // Despite its name, this flag is true when the category list is null or empty, not the
        // script list.
        val isNullScripts = categories.isNullOrEmpty()
        // With no scripts, the two state layouts get opposite states depending on whether
        // categories exist. With scripts, both get state 3 and the carousel is filled.
        if (scripts.isEmpty()) {
            if (isNullScripts) {
                state_frame_layout?.setState(4)
                view_pager2_view_state_frame_layout?.setState(3)
            } else {
                view_pager2_view_state_frame_layout?.setState(4)
                state_frame_layout?.setState(3)
            }
        } else {
            state_frame_layout?.setState(3)
            view_pager2_view_state_frame_layout?.setState(3)
            mMoodSingTopAdapter?.setScriptsData(scripts)
            // Starts the carousel on item 1 without animation, the same index used when
            // notifyNextScript wraps around.
            view_top_pager2_view?.setCurrentItem(1, false)
        }
        // Categories are handed to the tab adapter and to the list adapter together with the list
        // pager's current page, whether or not scripts arrived.
        if (!isNullScripts) {
            mMoodSingScriptTabAdapter?.setCloseScript(categories)
            mood_sing_part_vp_scripts?.also {
                val currentItem = it.currentItem
                mMoodSingListAdapter?.setCloseScript(currentItem, categories)
            }
        }
    }

    override fun onMoodSingScriptsFailed() {
        state_frame_layout?.setState(2)
    }

    override fun getMoodSingTopItem(position: Int): MoodScriptDetailEntityV2? {
        return mMoodSingTopAdapter?.getMoodSingTopItem(position)
    }

    override fun notifyNextScript() {
        view_top_pager2_view?.also {
            // Moves one page forward with animation. Past the last index it returns to 1; for
            // example, with 5 items at page 4, next is 5, which is not below 5, so it goes to 1.
            val next: Int = it.currentItem + 1
            mMoodSingTopAdapter?.also { adapter ->
                if (next < adapter.itemCount) {
                    it.setCurrentItem(next)
                } else {
                    it.setCurrentItem(1)
                }
            }
        }
    }

    override fun onReceivedRequestScriptCategoryScriptsSucceed(
        categories: MutableList<MoodScriptDetailEntityV2>?,
        position: Int
    ) {
        // An empty or null result marks that category page as empty; otherwise its items are
        // refreshed.
        if (categories.isNullOrEmpty()) {
            mMoodSingListAdapter?.notifyPositionEmpty(position)
        } else {
            mMoodSingListAdapter?.onRefreshCloseScriptItem(position, categories)
        }
    }

    override fun onReceivedRequestScriptCategoryScriptsFailed(position: Int) {
        mMoodSingListAdapter?.notifyPositionFailed(position)
    }

    override fun onReceivedRequestScriptCategoryScriptsLoadMoreSucceed(
        position: Int,
        categories: MutableList<MoodScriptDetailEntityV2>?
    ) {
        mMoodSingListAdapter?.notifyPositionLoadMoreSucceed(position, categories)
    }

    override fun onReceivedRequestScriptCategoryScriptsLoadMoreFailed(position: Int) {
        mMoodSingListAdapter?.notifyPositionLoadMoreFailed(position)
    }

    /**
     * Looks up the bound holder of the carousel's current page; it returns null when the pager,
     * its RecyclerView or the holder is not available.
     */
    override fun getMoodSingTopPositionHolder(): MoodSingTopAdapterHolder? {
        val view_pager2_view = view_top_pager2_view
        view_pager2_view?.also {
            val position: Int = it.currentItem
            (it.getChildAt(0)).also { recyclerView ->
                if (recyclerView is RecyclerView) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (holder is MoodSingTopAdapterHolder) {
                        return holder
                    }
                }
            }
        }
        return null
    }

    /**
     * Same lookup as above, for a given adapter position instead of the current one.
     */
    override fun getMoodSingTopPositionHolder(position: Int): MoodSingTopAdapterHolder? {
        val view_pager2_view = view_top_pager2_view
        view_pager2_view?.also {
            (it.getChildAt(0)).also { recyclerView ->
                if (recyclerView is RecyclerView) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (holder is MoodSingTopAdapterHolder) {
                        return holder
                    }
                }
            }
        }
        return null
    }

    /**
     * Same lookup on the list pager, typed for list holders; only
     * onReceivedScriptCategoriesNotifyItemChanged uses it.
     */
    private fun getMoodSingListPositionHolder(position: Int): MoodSingListAdapterHolder? {
        val view_pager2_view = mood_sing_part_vp_scripts
        view_pager2_view?.also {
            (it.getChildAt(0)).also { recyclerView ->
                if (recyclerView is RecyclerView) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (holder is MoodSingListAdapterHolder) {
                        return holder
                    }
                }
            }
        }
        return null
    }

    override fun onReceivedScriptCategoriesNotifyItemChanged() {
        mMoodSingTopAdapter?.also {
            // Without a carousel pager, return@also skips only the collect-status update; the list
            // page refresh below still runs.
            val adapterPosition = view_top_pager2_view?.currentItem ?: return@also
            it.onUpdateCollectStatusChanged(adapterPosition)
        }
        // Falls back to page 0 if the list pager is missing, and refreshes only a holder that is
        // currently bound.
        val position = mood_sing_part_vp_scripts?.currentItem ?: 0
        val holder = getMoodSingListPositionHolder(position)
        holder?.notifyChildrenDataSetChanged()
    }

    /**
     * A tab click moves the list pager with animation, and its page callback then loads data and
     * highlights the tab.
     */
    override fun onItemClick(p: Int) {
        mood_sing_part_vp_scripts?.setCurrentItem(p)
    }

    override fun onItemClick() {
        mPresenter.pauseExampleAudioPlay()
    }

    /**
     * The presenter is asked only while the list pager exists, although the pager itself is not
     * used.
     */
    override fun onPullToRefresh(categoryPosition: Int) {
        mood_sing_part_vp_scripts?.also {
            mPresenter.requestPullSingMoodScript(categoryPosition)
        }
    }

    override fun onRequestScenarioCollectOperation(info: MoodScriptDetailEntityV2) {
        mPresenter.onRequestScenarioCollectOperation(info)
    }

    override fun pausePreviewMediaPlayer() {
        mPresenter.pausePreviewMediaPlayer()
    }

    override fun openActivity(info: MoodScriptDetailEntityV2) {
        mPresenter.openActivity(info)
    }

    override fun onMoodSingReload(position: Int) {
        mPresenter.onRequestMoodSingReload(position)
    }

    /**
     * The close button finishes the activity; the search button opens the search screen with an
     * int extra "source" set to 1.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.also { view ->
                val self = this@MoodSingActivity
                when (view.id) {
                    R.id.mood_fl_close -> self.finish()
                    R.id.mood_ll_search -> {
                        val bundle = Bundle().apply {
                            putInt("source", 1)
                        }
                        NewAccompanySearchActivity.openNewAccompanySearchActivity(self, bundle)
                    }
                }
            }
        }
    }

    override fun onInitFuture() {
        super.onInitFuture()
        // Runs the entry animation after the base class's own onInitFuture work.
        animBottomToTopJustSelf()
    }

    override fun finish() {
        super.finish()
        // The exit animation call comes after super.finish, so it runs for every finish, including
        // the close button's.
        animTopToBottomJustSelf()
    }

}
