/*
 * Runs a mood-script screen made of three linked views: a looping top ViewPager2 carousel, a
 * horizontal tab RecyclerView and a bottom ViewPager2 of script lists. initViews must run first,
 * because it finds every view and creates the three adapters that all later calls reach through
 * nullable fields. Adapter events arrive through the three callback interfaces and go to
 * mPresenter. The presenter answers by calling the IView methods here, which fill the adapters and
 * switch StateFrameLayout states. Selecting a bottom page, whether by swipe or by tab click, moves
 * the tab highlight and requests that page's scripts.
 */
package com.pelnoren.chunk.controller.activity.mood.page.say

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
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayListAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayListAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayScriptTabAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayTopAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.say.MoodSayTopAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.imp.say.MoodSayListCallback
import com.pelnoren.chunk.controller.activity.mood.page.imp.say.MoodSayScriptTabCallback
import com.pelnoren.chunk.controller.activity.mood.page.imp.say.MoodSayTopCallback
import com.pelnoren.chunk.controller.activity.mood.page.util.ScalePage2Transformer
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.party.R

/**
 * 情绪话术
 */
class MoodSayActivity : BaseMVPFrameActivity<MoodSayContract.IPresenter, MoodSayContract.IModel>(), MoodSayContract.IView,
        MoodSayScriptTabCallback, MoodSayTopCallback, MoodSayListCallback {

    /**
     * Top carousel; its internal RecyclerView is reached with getChildAt(0) both for padding and
     * for view-holder lookups.
     */
    private var view_top_pager2_view: ViewPager2? = null
    private var mood_say_part_rv_tabs: RecyclerView? = null
    private var mood_say_part_vp_scripts: ViewPager2? = null
    /**
     * Whole-page state view: set to 1 at start and on retry, 2 on request error and 3 on success.
     */
    private var state_frame_layout: StateFrameLayout? = null
    /**
     * State view for the top carousel alone, driven only by onMoodSayScripts (4 when the list is
     * empty, 3 otherwise).
     */
    private var view_pager2_view_state_frame_layout: StateFrameLayout? = null
    /**
     * Hidden together with the error state and shown again on success, so the content never shows
     * behind the error view.
     */
    private var coordinator_layout   :View? = null

    private var mMoodSayTopAdapter: MoodSayTopAdapter? = null
    private var mMoodSayListAdapter: MoodSayListAdapter? = null
    private var mMoodSayScriptTabAdapter: MoodSayScriptTabAdapter? = null

    /**
     * Only the close button's id is handled; finish() is overridden, so closing also plays the
     * exit animation.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                if (v.id == R.id.mood_fl_close) {
                    finish()
                }
            }
        }
    }

    override fun provideModel(): MoodSayContract.IModel {
        return MoodSayModel()
    }

    override fun providePresenter(): MoodSayContract.IPresenter {
        return MoodSayPresenter()
    }

    /**
     * setContentView must come before any findViewById below, or every lookup returns null.
     */
    override fun initViews() {
        supportStatusBar(true)
        setKeepScreenOn()
        setContentView(R.layout.part_mood_page_say)
        findViewById<View>(R.id.mood_fl_close).let {
            it.setOnClickListener(mOnBaseClickListener)
            supportTitleView(it, true)
        }
        coordinator_layout = findViewById(R.id.coordinator_layout)
        state_frame_layout = findViewById(R.id.state_frame_layout)
        state_frame_layout?.let {
            // The retry listener puts the page back into state 1 before asking the presenter to
            // reload, so the user sees the same state as on first load.
            it.setState(1)
            it.resetOnRetryListener {
                it.setState(1)
                mPresenter.onResetOnRetry()
            }
        }
        view_pager2_view_state_frame_layout = findViewById(R.id.view_pager2_view_state_frame_layout)
        view_top_pager2_view = findViewById(R.id.view_pager2_view)
        mMoodSayTopAdapter = MoodSayTopAdapter(this)
        view_top_pager2_view?.let {
            it.let {
                // Example: on a 1080 px wide screen where 24 dp is 72 px, width = 1080 - 144 = 936
                // and height = (936 * 1.26).toInt() = 1179.
                val padding = DipPxConversion.dip2px(24f)
                val width = DeviceConfig.deviceWidthPixels() - padding * 2
                val height: Int = (width * 1.26).toInt()
                it.layoutParams.height = height
                val recyclerView = it.getChildAt(0)
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                // Side padding with clipToPadding off lets the neighbouring pages draw inside the
                // padding, next to the current page.
                if (recyclerView is RecyclerView) {
                    recyclerView.setPadding(padding, 0, padding, 0)
                    recyclerView.clipToPadding = false
                }
                // Each page goes through the scale transformer first and then gets a 1 dp margin.
                val composite = CompositePageTransformer()
                val scalePageTransformer = ScalePage2Transformer()
                composite.addTransformer(scalePageTransformer)
                val marginPageTransformer = MarginPageTransformer(DipPxConversion.dip2px(1f))
                composite.addTransformer(marginPageTransformer)
                it.setPageTransformer(composite)
                it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                    // Remembers the last selected page, so the idle handler knows where scrolling
                    // stopped; this.position is needed because the parameter shadows it.
                    var position = 0
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        mPresenter.onTopPageSelected(position)
                        this.position = position

                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        super.onPageScrollStateChanged(state)
                        when (state) {
                            ViewPager2.SCROLL_STATE_IDLE -> {
                                mMoodSayTopAdapter?.let { adapter ->
                                    // 首尾页用于循环，停止滚动后跳到对应的页
                                    val targetItem = if (position == 0) {
                                        adapter.itemCount - 2
                                    } else if (adapter.itemCount == position + 1) {
                                        1
                                    } else {
                                        0
                                    }
                                    if (targetItem != 0) {
                                        // The jump is not animated, so the user sees no scroll
                                        // when moving from an end page to its counterpart.
                                        it.setCurrentItem(targetItem, false)
                                        getMoodSayTopPositionHolder(position)?.let { holder ->
                                            scalePageTransformer.transformPage(holder.itemView, 0f)
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                // Keeps three pages on each side bound, so the peeking neighbours are laid out and
                // findViewHolderForAdapterPosition can find their holders.
                it.offscreenPageLimit = 3
                it.adapter = mMoodSayTopAdapter
            }
        }

        mood_say_part_rv_tabs = findViewById(R.id.mood_say_part_rv_tabs)
        mMoodSayScriptTabAdapter = MoodSayScriptTabAdapter(this, this)
        mood_say_part_rv_tabs?.let {
            // With no item animator, rebinding a tab when the selection changes does not play a
            // change animation.
            it.itemAnimator = null
            val manager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            it.layoutManager = manager
            it.addItemDecoration(MoodEditImageComponentTabItemDecoration())
            it.adapter = mMoodSayScriptTabAdapter
        }

        mood_say_part_vp_scripts = findViewById(R.id.mood_say_part_vp_scripts)
        mMoodSayListAdapter = MoodSayListAdapter(this, this)
        mood_say_part_vp_scripts?.let {
            it.adapter = mMoodSayListAdapter
            // Both swipes and tab clicks end up here, because onItemClick(p) only calls
            // setCurrentItem.
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mMoodSayScriptTabAdapter?.let {
                        it.onPageSelected(position)
                        mPresenter.requestSayMoodScript(position)
                    }
                }
            })
        }
    }

    //话术 top数据回复请求
    override fun onMoodSayScripts(scripts: List<MoodScriptDetailEntity>) {
        // An empty result leaves the old adapter data in place and only switches the top state
        // view.
        if (scripts.isEmpty()) {
            view_pager2_view_state_frame_layout?.setState(4)
        } else {
            view_pager2_view_state_frame_layout?.setState(3)
            mMoodSayTopAdapter?.setScriptsData(scripts)
        }
        // Always moves to page 1 without animation, even when the list is empty, since page 0 is a
        // looping end page.
        view_top_pager2_view?.setCurrentItem(1, false)
    }

    override fun getMoodSayTopItem(position: Int): MoodScriptDetailEntity? {
        return mMoodSayTopAdapter?.getMoodSayTopItem(position)
    }

    /**
     * Advances the carousel with animation. Example with itemCount 5 and current page 3: it moves
     * to 4, and the idle handler then jumps to 1. Only when next reaches itemCount does it scroll
     * back to 0.
     */
    override fun notifyNextScript() {
        view_top_pager2_view?.let {
            val nextItem = it.currentItem + 1
            mMoodSayTopAdapter?.let {adapter->
                if (nextItem < adapter.itemCount) {
                    it.setCurrentItem(nextItem)
                } else {
                    it.setCurrentItem(0)
                }
            }
        }
    }

    //话术 bottom
    override fun onReceivedScriptCategories(categories: ArrayList<MoodScriptDetailEntity>, position: Int) {
        // Notifying an adapter while its RecyclerView computes layout throws
        // IllegalStateException, so in that case the refresh is posted to run after the layout
        // pass.
        val listRecyclerView = mood_say_part_vp_scripts?.getChildAt(0) as? RecyclerView
        if (listRecyclerView != null && listRecyclerView.isComputingLayout) {
            listRecyclerView.post {
                mMoodSayListAdapter?.onRefreshCloseScriptItem(position, categories)
            }
        } else {
            mMoodSayListAdapter?.onRefreshCloseScriptItem(position, categories)
        }
    }

    override fun onReceivedScriptCategoriesNotifyItemChanged(classification: ArrayList<MoodScriptCategoryEntity>?) {
        // Refreshes the collect status of the top page that is showing now.
        view_top_pager2_view?.let {
            mMoodSayTopAdapter?.onUpdateCollectStatusChanged(it.currentItem)
        }

        val currentPosition = mood_say_part_vp_scripts?.currentItem ?: 0
        // This is null when the current page's holder is not bound; the safe calls below then do
        // nothing.
        val moodSayListPositionHolder = getMoodSayListPositionHolder(currentPosition)
        // Page 0 is given fresh data from classification[0].scripts; other pages only rebind the
        // data they already hold. An empty list throws here, and the catch ignores it, so nothing
        // is refreshed.
        if (currentPosition == 0) {
            if (classification != null) {
                try {
                    val scripts = classification[0].scripts
                    moodSayListPositionHolder?.notifyDataChildrenDataSetChanged(scripts)
                }catch (exception:Exception){

                }
            }
        } else {
            moodSayListPositionHolder?.notifyChildrenDataSetChanged()
        }
    }

    override fun onReceivedScriptCategories(categories: ArrayList<MoodScriptCategoryEntity>?) {
        // The tabs and list page 1 get the categories before the pager moves. Posting the move
        // lets the adapters lay out first; from the default item 0, the move fires
        // onPageSelected(1) and so a script request.
        mMoodSayScriptTabAdapter?.setCloseScript(categories)
        mMoodSayListAdapter?.setCloseScript(1, categories)
        mood_say_part_vp_scripts?.post {
            mood_say_part_vp_scripts?.setCurrentItem(1)
        }
    }

    override fun onReceivedMoodRequestError() {
        state_frame_layout?.setState(2)
        coordinator_layout?.visibility = View.GONE
    }

    override fun onReceivedMoodRequestSucceed() {
        state_frame_layout?.setState(3)
        coordinator_layout?.visibility = View.VISIBLE
    }

    /**
     * Returns null when the page is not currently bound in the internal RecyclerView, or when its
     * holder is another type.
     */
    override fun getMoodSayListPositionHolder(position: Int): MoodSayListAdapterHolder? {
        mood_say_part_vp_scripts?.let {
            val recyclerView = it.getChildAt(0)
            if (recyclerView is RecyclerView) {
                val findViewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(position)
                if (findViewHolderForAdapterPosition is MoodSayListAdapterHolder) {
                    return findViewHolderForAdapterPosition
                }
            }
        }
        return null
    }

    /**
     * Looks up a given top page; the overload below looks up the page currently shown.
     */
    override fun getMoodSayTopPositionHolder(position: Int): MoodSayTopAdapterHolder? {
        view_top_pager2_view?.let {
            val recyclerView = it.getChildAt(0)
            if (recyclerView is RecyclerView) {
                val findViewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(position)
                if (findViewHolderForAdapterPosition is MoodSayTopAdapterHolder) {
                    return findViewHolderForAdapterPosition
                }
            }
        }
        return null
    }

    override fun getMoodSayTopPositionHolder(): MoodSayTopAdapterHolder? {
        view_top_pager2_view?.let {
            val recyclerView = it.getChildAt(0)
            if (recyclerView is RecyclerView) {
                val findViewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(it.currentItem)
                if (findViewHolderForAdapterPosition is MoodSayTopAdapterHolder) {
                    return findViewHolderForAdapterPosition
                }
            }
        }
        return null
    }

    /**
     * setCurrentItem animates, and the page-change callback registered in initViews then updates
     * the tab and requests scripts.
     */
    override fun onItemClick(p: Int) {//底部Tab
        mood_say_part_vp_scripts?.let {
            it.setCurrentItem(p)
        }
    }

    override fun onItemClick() {
        mPresenter.pauseExampleAudioPlay()
    }

    /**
     * Refreshes whichever bottom page is showing, using its index as the category position.
     */
    override fun onPullToRefresh() {
        mood_say_part_vp_scripts?.let {
            mPresenter.requestPullSayMoodScript(it.currentItem)
        }
    }

    //收藏
    override fun onRequestScenarioCollectOperation(info: MoodScriptDetailEntity) {
        mPresenter.onRequestScenarioCollectOperation(info)
    }

    override fun openActivity(info: MoodScriptDetailEntity) {
        mPresenter.openActivity(info)
    }

    override fun onLongDelScenarioCollect(info: MoodScriptDetailEntity) {
        mood_say_part_vp_scripts?.let {
            // A long-press delete is ignored on every bottom page except 0.
            if(it.currentItem == 0){
                mPresenter.requestLongDelScenarioCollect(info)
            }
        }
    }

    override fun onMoodSayReload(position: Int) {
        mPresenter.onRequestMoodSayReload(position)
    }

    override fun initData() {

    }

    override fun onInitFuture() {
        super.onInitFuture()
        // The entry animation runs after the base class finishes its own init work.
        animBottomToTopJustSelf()
    }

    override fun finish() {
        // Every finish path, including the close button, goes through here, so the exit animation
        // always follows super.finish().
        super.finish()
        animTopToBottomJustSelf()
    }
}
