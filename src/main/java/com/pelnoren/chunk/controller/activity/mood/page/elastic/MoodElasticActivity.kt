/*
 * Hosts a mood-script screen made of a looping top card carousel, a horizontal tab strip and a
 * paged list of script categories, each driven by its own adapter. UI events from the pagers, tabs
 * and adapter callbacks are forwarded to the presenter, and the presenter pushes results back
 * through the IView methods implemented here. A root StateFrameLayout and the coordinator layout
 * switch between states 2 and 3 for request failure and success. The top carousel treats its first
 * and last indices as jump points that snap back into the middle.
 */
package com.pelnoren.chunk.controller.activity.mood.page.elastic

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
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticListAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticListAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticNotationTabAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticTopAdapter
import com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic.MoodElasticTopAdapterHolder
import com.pelnoren.chunk.controller.activity.mood.page.imp.elastic.MoodElasticListCallback
import com.pelnoren.chunk.controller.activity.mood.page.imp.elastic.MoodElasticScriptTabCallback
import com.pelnoren.chunk.controller.activity.mood.page.imp.elastic.MoodElasticTopCallback
import com.pelnoren.chunk.controller.activity.mood.page.util.ScalePage2Transformer
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.party.R

/**
 * Describe: 情绪脚本页面
 */
class MoodElasticActivity :
    BaseMVPFrameActivity<MoodElasticContract.IPresenter, MoodElasticContract.IModel>(),
    MoodElasticContract.IView, MoodElasticScriptTabCallback, MoodElasticTopCallback,
    MoodElasticListCallback {

    /**
     * Top card carousel; its child at index 0 is the internal RecyclerView that the holder lookups
     * and padding tweaks rely on.
     */
    private var view_top_pager2_view: ViewPager2? = null
    /**
     * State container around the top carousel, set to 4 when no scripts arrive and to 3 otherwise.
     */
    private var view_pager2_view_state_frame_layout: StateFrameLayout? = null
    /**
     * Whole-screen state container; its retry listener sets state 1 again and asks the presenter
     * to reload.
     */
    private var state_frame_layout: StateFrameLayout? = null
    private var mMoodElasticTopAdapter: MoodElasticTopAdapter? = null
    private var mood_elastic_part_rv_tabs: RecyclerView? = null
    private var mMoodElasticScriptTabAdapter: MoodElasticNotationTabAdapter? = null
    /**
     * Paged list of script categories, kept in step with the tab strip by its page change
     * callback.
     */
    private var mood_elastic_part_vp_scripts: ViewPager2? = null

    override fun provideModel(): MoodElasticContract.IModel {
        return MoodElasticModel()
    }

    override fun providePresenter(): MoodElasticContract.IPresenter  = MoodElasticPresenter()

    /**
     * Views must be looked up only after setContentView, so the layout is inflated before any
     * findViewById call.
     */
    override fun initViews() {
        supportStatusBar(true)
        setKeepScreenOn()
        setContentView(R.layout.part_mood_page_elastic)
        findViewById<View>(R.id.mood_fl_close)
            .setOnClickListener(mOnBaseClickListener)
        supportTitleView(findViewById<View>(R.id.mood_fl_tab), true)
        coordinator_layout = findViewById(R.id.coordinator_layout);
        state_frame_layout = findViewById<StateFrameLayout>(R.id.state_frame_layout);
        state_frame_layout?.let {
            it.setState(1)
            it.resetOnRetryListener {
                it.setState(1)
                mPresenter.onResetOnRetry()
            }
        }
        findViewById<View>(R.id.mood_ll_search)
            .setOnClickListener(mOnBaseClickListener)

        view_pager2_view_state_frame_layout =
            findViewById<StateFrameLayout>(R.id.view_pager2_view_state_frame_layout)
        // The carousel height is derived from the screen width, e.g. with a 1080 px screen and
        // dip2px(24f) returning 72, the width is 1080 - 144 = 936 and the height is 936 * 1.4 =
        // 1310 after truncation.
        view_top_pager2_view = findViewById(R.id.view_pager2_view)
        mMoodElasticTopAdapter = MoodElasticTopAdapter(this)
        view_top_pager2_view?.let {
            val padding = DipPxConversion.dip2px(24f)
            val minWidth = DeviceConfig.deviceWidthPixels() - padding * 2
            val r = minWidth * 1.4
            it.layoutParams.height = r.toInt()
            // The padding on the inner RecyclerView, with clipToPadding off, lets neighbouring
            // cards show at the sides while the transformers scale them.
            it.getChildAt(0).apply {
                overScrollMode = RecyclerView.OVER_SCROLL_NEVER
                if (this is RecyclerView) {
                    setPadding(padding, 0, padding, 0)
                    clipToPadding = false
                }
            }
            val compositePageTransformer = CompositePageTransformer()
            val imageMirror3Transformer = ScalePage2Transformer()
            compositePageTransformer.addTransformer(imageMirror3Transformer)
            compositePageTransformer.addTransformer(MarginPageTransformer(DipPxConversion.dip2px(1f)))
            it.setPageTransformer(compositePageTransformer)
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Remembers the last selected page so the idle handler knows which edge, if any,
                // was reached.
                var position: Int = 0
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mPresenter.onTopPageSelected(position)
                    this.position = position
                }
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // The jump waits for SCROLL_STATE_IDLE so it is not triggered during a drag.
                    // With 5 items, page 0 jumps to 3 and page 4 jumps to 1. A computed target of
                    // 0, as with only 2 items, means no jump.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        mMoodElasticTopAdapter?.let { adapter ->
                            // Loop the pager: jump from the first page to the second-to-last and from the last page to the second
                            val target = when {
                                this.position == 0 -> adapter.itemCount - 2
                                adapter.itemCount == this.position + 1 -> 1
                                else -> 0
                            }
                            if (target != 0) {
                                it.setCurrentItem(target, false)
                                // After the unanimated jump, the card at the previously stored
                                // position is given offset 0f by the scale transformer.
                                getMoodElasticTopPositionHolder(this.position)?.itemView?.let { itemView ->
                                    imageMirror3Transformer.transformPage(itemView, 0f)
                                }
                            }
                        }
                    }
                }
            })
            // Keeps three pages on each side bound, so the neighbouring cards that the padding
            // exposes are already laid out.
            it.offscreenPageLimit = 3
            it.adapter = mMoodElasticTopAdapter
        }
        mood_elastic_part_rv_tabs = findViewById(R.id.mood_elastic_part_rv_tabs)
        mMoodElasticScriptTabAdapter = MoodElasticNotationTabAdapter(this, this)
        mood_elastic_part_rv_tabs?.let {
            it.itemAnimator = null
            it.layoutManager =
                LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(MoodEditImageComponentTabItemDecoration())
            it.adapter = mMoodElasticScriptTabAdapter
        }
        mood_elastic_part_vp_scripts = findViewById(R.id.mood_elastic_part_vp_scripts)
        mMoodElasticListAdapter = MoodElasticListAdapter(this, this)
        mood_elastic_part_vp_scripts?.let {
            it.adapter = mMoodElasticListAdapter
            // One page change drives three things: the tab highlight, a data request for that
            // category and scrolling the tab strip to it.
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mMoodElasticScriptTabAdapter?.onPageSelected(position)
                    mPresenter.requestElasticNotation(position)
                    mood_elastic_part_rv_tabs?.smoothScrollToPosition(position)
                }
            })
        }
    }

    override fun initData() {

    }

    /**
     * Starts on index 1 rather than 0 because the idle handler treats index 0 as a jump point.
     */
    override fun onMoodElasticScripts(scripts: List<NotationEntity>) {
        if (scripts.isNullOrEmpty()){
            view_pager2_view_state_frame_layout?.setState(4)
        }else{
            view_pager2_view_state_frame_layout?.setState(3)
            mMoodElasticTopAdapter?.let { adapter ->
                adapter.setScriptsData(scripts)
            }
            view_top_pager2_view?.setCurrentItem(1, false)
        }
    }

    override fun getMoodElasticTopItem(position: Int): NotationEntity? {
        return mMoodElasticTopAdapter?.getMoodElasticTopItem(position)
    }

    /**
     * Wraps to index 1 after the end, e.g. with 5 items and current 4, next is 5, which is not
     * below 5, so it goes to 1.
     */
    override fun notifyNextScript() {
        view_top_pager2_view?.let { viewPager2 ->
            val next = viewPager2.currentItem + 1
            mMoodElasticTopAdapter?.let { adapter ->
                if (next < adapter.itemCount) {
                    viewPager2.setCurrentItem(next)
                } else {
                    viewPager2.setCurrentItem(1)
                }
            }
        }
    }

    /**
     * Returns null when the pager is missing, its first child is not a RecyclerView, no holder is
     * bound at that position, or the holder is of another type.
     */
    override fun getMoodElasticTopPositionHolder(position: Int): MoodElasticTopAdapterHolder? {
        view_top_pager2_view?.getChildAt(0)?.let { view ->
            if (view is RecyclerView) {
                val viewHolder =
                    view.findViewHolderForAdapterPosition(position).let {
                        if (it is MoodElasticTopAdapterHolder) {
                            it
                        } else {
                            null
                        }
                    }
                return viewHolder

            }
        }
        return null
    }

    override fun onInitFuture() {
        super.onInitFuture()
        animBottomToTopJustSelf()
    }

    override fun finish() {
        super.finish()
        animTopToBottomJustSelf()
    }

    /**
     * Notifying a RecyclerView adapter while it computes layout throws, so in that case the
     * refresh is posted to run after the current pass.
     */
    override fun onReceivedScriptCategories(
        categories: ArrayList<NotationEntity>,
        position: Int
    ) {
        val listRecyclerView = mood_elastic_part_vp_scripts?.getChildAt(0) as? RecyclerView
        if (listRecyclerView != null && listRecyclerView.isComputingLayout) {
            listRecyclerView.post {
                mMoodElasticListAdapter?.onRefreshCloseScriptItem(position, categories)
            }
        } else {
            mMoodElasticListAdapter?.onRefreshCloseScriptItem(position, categories)
        }
    }

    /**
     * Gives the category list to the tab strip and to the list page currently shown.
     */
    override fun onReceivedScriptCategories(categories: ArrayList<NotationCategoryEntity>?) {
        mMoodElasticScriptTabAdapter?.setCloseScript(categories)
        mood_elastic_part_vp_scripts?.let { viewPager2 ->
            mMoodElasticListAdapter?.setCloseScript(viewPager2.currentItem, categories)
        }
    }

    /**
     * Hides the content so that only the error state of the whole-screen container is visible.
     */
    override fun onReceivedMoodRequestError() {
        state_frame_layout?.setState(2)
        coordinator_layout?.visibility = View.GONE
    }

    override fun onReceivedMoodRequestSucceed() {
        state_frame_layout?.setState(3)
        coordinator_layout?.visibility = View.VISIBLE
    }

    private var coordinator_layout: View? = null
    private var mMoodElasticListAdapter: MoodElasticListAdapter? = null

    /**
     * Handles only the close and search views. Close runs the overridden finish with its exit
     * animation. Search opens the search screen with "source" set to 2.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.mood_fl_close -> {
                        finish()
                    }
                    R.id.mood_ll_search -> {
                        val intent = Bundle()
                        intent.putInt("source", 2)
                        NewAccompanySearchActivity.openNewAccompanySearchActivity(
                            this@MoodElasticActivity,
                            intent
                        )
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Looks up holders the same way as getMoodElasticTopPositionHolder and returns null in the
     * same cases.
     */
    override fun getMoodElasticListPositionHolder(position: Int): MoodElasticListAdapterHolder? {
        mood_elastic_part_vp_scripts?.getChildAt(0)?.let { view ->
            if (view is RecyclerView) {
                val viewHolder =
                    view.findViewHolderForAdapterPosition(position).let {
                        if (it is MoodElasticListAdapterHolder) {
                            it
                        } else {
                            null
                        }
                    }
                return viewHolder
            }
        }
        return null
    }

    /**
     * Refreshes the card at the top carousel's current item, then the list holder of the current
     * category page, using page 0 when the pager is null.
     */
    override fun onReceivedScriptCategoriesNotifyItemChanged() {
        mMoodElasticTopAdapter?.let { topAdapter ->
            view_top_pager2_view?.let {
                topAdapter.onUpdateCollectStatusChanged(it.currentItem)
            }
        }
        getMoodElasticListPositionHolder(
            mood_elastic_part_vp_scripts?.currentItem ?:0
        )?.notifyChildrenDataSetChanged()
    }

    /**
     * Selecting a tab changes the page, and the page change callback then updates the tabs,
     * requests data and scrolls the strip.
     */
    override fun onItemClick(p: Int) {
        mood_elastic_part_vp_scripts?.setCurrentItem(p)
    }

    override fun onItemClick() {
        mPresenter.pauseExampleAudioPlay()
    }

    override fun followExampleUser(info: NotationEntity) {
        mPresenter.onRequestFollowExampleUser(info)
    }

    override fun pausePreviewMediaPlayer() {
        mPresenter.pausePreviewMediaPlayer()
    }

    override fun openActivity(info: NotationEntity) {
        mPresenter.openActivity(info)
    }

    /**
     * The request goes to the presenter only when the scripts pager exists. The category position
     * is passed through unchanged.
     */
    override fun onPullToRefresh(categoryPosition: Int) {
        mood_elastic_part_vp_scripts?.let {
            mPresenter.requestPullElasticNotation(categoryPosition)
        }
    }

    override fun onRequestScenarioCollectOperation(info: NotationEntity) {
        mPresenter.onRequestScenarioCollectOperation(info)
    }

    override fun onMoodElasticReload(position: Int) {
        mPresenter.onRequestMoodElasticReload(position)
    }

}
