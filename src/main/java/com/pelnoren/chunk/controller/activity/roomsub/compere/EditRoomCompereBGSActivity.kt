/*
 * Shows background-sound effects in a four-column grid grouped by category, with a horizontal tab
 * strip and a floating category header kept in step with the grid's scroll position. The presenter
 * pushes data in through onReceivedBGS, which builds the content adapter on its first call,
 * refreshes the tabs, picks the first floating header and schedules bottom padding for after
 * layout. Tapping a tab scrolls the grid to that category. Scrolling the grid reselects the
 * matching tab and slides the floating header up as the next category's header arrives. The manage
 * button enters edit mode locally; in edit mode it sends the sorted favorites to the presenter,
 * and onReceivedCloseEditStatus undoes the edit-mode layout.
 */
package com.pelnoren.chunk.controller.activity.roomsub.compere

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.DefaultItemAnimatorWithoutAlpha
import com.pelnoren.chunk.app.widget.recycler.FixSmoothToTopGridLayoutManager
import com.pelnoren.chunk.controller.adapter.room.compere.RoomCompereBGSTabAdapter
import com.pelnoren.chunk.controller.adapter.room.compere.edit.RoomCompereEditBGSAdapter
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R

/**
 * The base class gets its model and presenter from provideModel and providePresenter and receives
 * view callbacks through the contract's IView methods defined below.
 */
class EditRoomCompereBGSActivity : BaseMVPFrameActivity<EditRoomCompereBGSContract.IPresenter, EditRoomCompereBGSContract.IModel>(), EditRoomCompereBGSContract.IView {
    /**
     * Each view lazy calls findViewById on first access, so none of them may be touched before
     * setContentView runs in initViews.
     */
    private val flTitle: FrameLayout by lazy { findViewById<FrameLayout>(R.id.editRoomCompereBGSActivity_fl_title) }
    private val flBack: FrameLayout by lazy { findViewById<FrameLayout>(R.id.editRoomCompereBGSActivity_fl_back) }
    private val rvContent: RecyclerView by lazy { findViewById<RecyclerView>(R.id.editRoomCompereBGSActivity_rv_content) }
    private val rvTabs: RecyclerView by lazy { findViewById<RecyclerView>(R.id.editRoomCompereBGSActivity_rv_tabs) }
    private val rlFavoritesCategoryFloatingTitle: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.editRoomCompereBGSActivity_rl_favoritesCategoryFloatingTitle) }
    private val tvFavoritesCount: TextView by lazy { findViewById<TextView>(R.id.editRoomCompereBGSActivity_tv_favoritesCount) }
    private val tvFavoritesHint: TextView by lazy { findViewById<TextView>(R.id.editRoomCompereBGSActivity_tv_favoritesHint) }
    private val tvManage: TextView by lazy { findViewById<TextView>(R.id.editRoomCompereBGSActivity_tv_manage) }

    private val flNormalCategoryFloatingTitle: FrameLayout by lazy { findViewById<FrameLayout>(R.id.editRoomCompereBGSActivity_fl_normalCategoryFloatingTitle) }
    private val tvNormalCategoryFloatingTitle: TextView by lazy { findViewById<TextView>(R.id.editRoomCompereBGSActivity_tv_normalCategoryFloatingTitle) }

    private val flNormalCategoryFloatingHint: TextView by lazy { findViewById<TextView>(R.id.editRoomCompereBGSActivity_fl_normalCategoryFloatingHint) }
    private val tvVolume: TextView by lazy { findViewById<TextView>(R.id.editRoomCompereBGSActivity_tv_volume) }

    private val mTabAdapter by lazy { RoomCompereBGSTabAdapter(resources) }
    private val mTabLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) }
    /**
     * The span count of 4 also appears in the row-height and row-count arithmetic in
     * onReceivedBGS, so changing the column count means changing both places.
     */
    private val mContentLayoutManager: GridLayoutManager by lazy { FixSmoothToTopGridLayoutManager(this, 4, RecyclerView.VERTICAL, false) }
    /**
     * Stays null until the first onReceivedBGS; the click, scroll and tab listeners all null-check
     * it, so they do nothing before data arrives.
     */
    private var mContentAdapter: RoomCompereEditBGSAdapter? = null

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.editRoomCompereBGSActivity_fl_back -> mPresenter.handleBackPressed()
                // With no adapter yet, the manage button does nothing.
                R.id.editRoomCompereBGSActivity_tv_manage -> mContentAdapter?.run {
                    if (isEditMode) {
                        // Pressing while already editing only hands over the sorted favorites; the
                        // edit-mode layout is undone later, in onReceivedCloseEditStatus.
                        mPresenter.saveCollectBGS(buildSortedFavoritesBGS())
                    } else {
                        // The 41dp top margin moves the grid and the normal floating header down,
                        // making room for the favorites header, which is kept visible throughout
                        // edit mode.
                        val edgeWidth = DipPxConversion.dip2px(41f)
                        (rvContent.layoutParams as ViewGroup.MarginLayoutParams).topMargin = edgeWidth
                        (flNormalCategoryFloatingTitle.layoutParams as ViewGroup.MarginLayoutParams).topMargin = edgeWidth
                        rlFavoritesCategoryFloatingTitle.translationY = 0f
                        // Margin changes only take effect after a new layout pass, so it is
                        // requested explicitly.
                        rvContent.requestLayout()
                        openEditMode()
                        flNormalCategoryFloatingHint.visibility = View.VISIBLE
                        tvManage.setText(R.string.save)
                        tvManage.setTextColor(ContextCompat.getColor(tvManage.context, R.color.white))
                        tvManage.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_12_5dp)
                        tvFavoritesHint.visibility = View.VISIBLE
                    }
                }
                R.id.editRoomCompereBGSActivity_tv_volume -> mPresenter.controlBGSVolume()
            }
        }
    }

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Callbacks with no vertical movement cannot change the current section, so they are
            // skipped.
            if (dy == 0) {
                return
            }
            mContentAdapter?.also { adapter ->
                val firstVisiblePosition = mContentLayoutManager.findFirstVisibleItemPosition()
                // The category that owns the first visible grid position decides both the selected
                // tab and the floating header shown.
                val bgsCategoryEntity =  adapter.findPreCategoryByFirstVisiblePosition(firstVisiblePosition)
                bgsCategoryEntity?.also { preCategory ->
                    val selectedCategory = mTabAdapter.getItem(mTabAdapter.selectedPosition)
                    // Tabs and header visibility are only updated when the scroll crosses into a
                    // different category, not on every pixel.
                    if (selectedCategory != preCategory) {
                        var tabPosition = mTabAdapter.findItemPosition(preCategory)
                        mTabAdapter.selectedPosition = tabPosition
                        // The selection is set even when the position falls outside the tab list,
                        // for example -1, but the tab strip is then not scrolled.
                        if (tabPosition in 0 until mTabAdapter.itemCount) {
                            rvTabs.smoothScrollToPosition(tabPosition)
                        }
                        if (preCategory.isFavoritesCategory) {
                            rlFavoritesCategoryFloatingTitle.visibility = View.VISIBLE
                            flNormalCategoryFloatingTitle.visibility = View.GONE
                        } else {
                            // In edit mode the favorites header stays visible above the normal
                            // header, matching the shifted margins set when edit mode opens.
                            rlFavoritesCategoryFloatingTitle.visibility = if (adapter.isEditMode) View.VISIBLE else View.GONE
                            flNormalCategoryFloatingTitle.visibility = View.VISIBLE
                            tvNormalCategoryFloatingTitle.text = LangManager.instance().findValidText("", preCategory.name)
                        }
                    }
                    // The header belonging to the current section is the one that is pushed up by
                    // the next section.
                    var preView = if (preCategory.isFavoritesCategory) rlFavoritesCategoryFloatingTitle else flNormalCategoryFloatingTitle
                    // In edit mode the favorites header is pinned and never pushed.
                    if (adapter.isEditMode && preCategory.isFavoritesCategory) {
                        preView.translationY = 0f
                    } else {
                        var nextCategoryPosition = adapter.findNextCategoryPosition(preCategory)
                        if (nextCategoryPosition > firstVisiblePosition) {
                            val view = mContentLayoutManager.findViewByPosition(nextCategoryPosition)
                            if (view != null) {
                                // Worked example: with a 120px header and the next category's
                                // header at top 80px, translationY becomes 80 - 120 = -40, so the
                                // floating header slides up 40px and its bottom meets the incoming
                                // header.
                                val dy = mContentLayoutManager.getDecoratedTop(view)
                                if (dy < preView.height) {
                                    preView.translationY = (dy - preView.height).toFloat()
                                } else if (preView.translationY != 0f) {
                                    preView.translationY = 0f
                                }
                            } else if (preView.translationY != 0f) {
                                preView.translationY = 0f
                            }
                        } else if (nextCategoryPosition < 0 && preView.translationY != 0f) {
                            preView.translationY = 0f
                        }
                    }
                }
            }
        }

        // Repeats the push-up calculation once scrolling settles, so the header ends at the right
        // offset after a fling or smooth scroll; tab selection is not updated here.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val adapter = mContentAdapter ?: return
                val firstVisiblePosition = mContentLayoutManager.findFirstVisibleItemPosition()
                val bgsCategoryEntity =  adapter.findPreCategoryByFirstVisiblePosition(firstVisiblePosition)
                bgsCategoryEntity?.also { preCategory ->
                    var preView = if (preCategory.isFavoritesCategory) rlFavoritesCategoryFloatingTitle else flNormalCategoryFloatingTitle
                    if (adapter.isEditMode && preCategory.isFavoritesCategory) {
                        preView.translationY = 0f
                    } else {
                        var nextCategoryPosition = adapter.findNextCategoryPosition(preCategory)
                        if (nextCategoryPosition > firstVisiblePosition) {
                            val view = mContentLayoutManager.findViewByPosition(nextCategoryPosition)
                            if (view != null) {
                                val dy  = mContentLayoutManager.getDecoratedTop(view)
                                if (dy < preView.height) {
                                    preView.translationY = (dy - preView.height).toFloat()
                                } else if (preView.translationY != 0f) {
                                    preView.translationY = 0f
                                }
                            } else {
                                // As in onScrolled, this resets the floating title frame for
                                // normal categories.
                                val titleView = if (preCategory.isFavoritesCategory) rlFavoritesCategoryFloatingTitle else flNormalCategoryFloatingTitle
                                if (titleView.translationY != 0f) {
                                    titleView.translationY = 0f
                                }
                            }
                        } else if (nextCategoryPosition < 0) {
                            val titleView = if (preCategory.isFavoritesCategory) rlFavoritesCategoryFloatingTitle else flNormalCategoryFloatingTitle
                            if (titleView.translationY != 0f) {
                                titleView.translationY = 0f
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Factory hooks called by the base class to build its model and presenter.
     */
    override fun provideModel(): EditRoomCompereBGSContract.IModel {
        return EditRoomCompereBGSModel()
    }

    override fun providePresenter(): EditRoomCompereBGSContract.IPresenter {
        return EditRoomCompereBGSPresenter()
    }

    override fun onInitFuture() {
        supportStatusBar(false)
    }

    override fun initViews() {
        // Must run before any of the lazy view properties are read, since they look up views in
        // this layout.
        setContentView(R.layout.activtity_edit_room_compere_bgs)
        supportTitleView(flTitle, true)

        // Without an item animator, tab selection changes redraw without animation.
        rvTabs.itemAnimator = null
        rvTabs.layoutManager = mTabLayoutManager
        rvTabs.adapter = mTabAdapter
        // A tap scrolls the grid to the category's first position and reports it to the presenter;
        // it is ignored when there is no adapter yet or the category is null.
        mTabAdapter.setListener { position: Int, bgsCategoryEntity: CompereBGSCategoryEntity? ->
            mContentAdapter?.let { adapter ->
                bgsCategoryEntity?.also { category ->
                    rvContent.smoothScrollToPosition(adapter.findCategoryPosition(category))
                    this@EditRoomCompereBGSActivity.mPresenter.processBGSCategoryClicked(position, category)
                }
            }
        }

        rvContent.itemAnimator = DefaultItemAnimatorWithoutAlpha()
        rvContent.layoutManager = mContentLayoutManager
        // This listener is the only link from grid scrolling back to the tab strip and the
        // floating headers.
        rvContent.addOnScrollListener(mScrollListener)

        flBack.setOnClickListener(mClickListener)
        tvManage.setOnClickListener(mClickListener)
    }

    override fun onReceivedFromFlavor(@EditBgsFrom from: Int) {
        // Only the value 1 shows the volume button and wires its click; any other value hides it
        // and clears the listener.
        if (from == 1) {
            tvVolume.visibility = View.VISIBLE
            tvVolume.setOnClickListener(mClickListener)
        } else {
            tvVolume.visibility = View.GONE
            tvVolume.setOnClickListener(null)
        }
    }

    override fun initData() {
    }

    override fun onReceivedBGS(categories: List<CompereBGSCategoryEntity>, effectsIdMap: SparseArray<List<CompereBGSEntity>>, maxCollectCount: Int) {
        // Only the first call creates and fills the content adapter; later calls refresh the tabs
        // and headers but do not call refresh on the existing adapter.
        if (mContentAdapter == null) {
            // The 10dp value is converted to pixels and passed as a float.
            mContentAdapter = RoomCompereEditBGSAdapter(DipPxConversion.dip2px(10f).toFloat(), object : RoomCompereEditBGSAdapter.RoomCompereEditBGSAdapterListener {
                override fun onBGSClicked(bgsEntity: CompereBGSEntity, sameEffectIdBGSList: List<CompereBGSEntity>?) {
                    mPresenter.processBGSClicked(bgsEntity, sameEffectIdBGSList)
                }

                override fun onFavoriteCountChanged(currentSize: Int, maxSize: Int) {
                    // Keeps the favorites counter current as the adapter adds or removes
                    // favorites, for example "3" of a maximum of "10".
                    tvFavoritesCount.text = getString(R.string.room_compere_bgs_favorited_count, currentSize, maxSize)
                }

                override fun onFavoriteCountFulled() {
                    onReceivedToastNotify(R.string.room_compere_bgs_favorite_fulled)
                }
            }).also {
                it.refresh(categories, effectsIdMap, maxCollectCount)
                rvContent.adapter = it
            }
        }

        mTabAdapter.refresh(categories)
        var favoritesCategoryEntity: CompereBGSCategoryEntity? = null
        // Only the first favorites category found is used.
        for ( bgsCategoryEntity in categories ) {
            if (bgsCategoryEntity.isFavoritesCategory) {
                favoritesCategoryEntity = bgsCategoryEntity
                break;
            }
        }
        if (favoritesCategoryEntity != null) {
            // A favorites category with null effects is counted as 0.
            tvFavoritesCount.text = getString(R.string.room_compere_bgs_favorited_count, favoritesCategoryEntity.effects?.size ?: 0, maxCollectCount)
            rlFavoritesCategoryFloatingTitle.visibility = View.VISIBLE
            flNormalCategoryFloatingTitle.visibility = View.GONE
        } else {
            // With no favorites category, the normal header shows the first tab's name; with no
            // tabs at all, both headers are hidden.
            var tabCategory =  mTabAdapter.getItem(0)
            if (tabCategory != null) {
                tvNormalCategoryFloatingTitle.text = LangManager.instance().findValidText("", tabCategory.name)
                rlFavoritesCategoryFloatingTitle.visibility = View.GONE
                flNormalCategoryFloatingTitle.visibility = View.VISIBLE
            } else {
                flNormalCategoryFloatingTitle.visibility = View.GONE
                rlFavoritesCategoryFloatingTitle.visibility = View.GONE
            }
        }

        // With an empty tab list the index is -1; padding is only scheduled when getItem returns a
        // category.
        val lastCategory = mTabAdapter.getItem(mTabAdapter.itemCount - 1)
        if (lastCategory != null) {
            rvContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on first call so the padding is computed once per onReceivedBGS,
                    // after the grid has real width and height.
                    rvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Pad the list bottom so the last category can still be scrolled up to the top
                    var finalHeight = if (lastCategory.isFavoritesCategory) {
                        rlFavoritesCategoryFloatingTitle.height
                    } else {
                        flNormalCategoryFloatingTitle.height
                    }
                    var effectsCount = lastCategory.effects?.size ?: 0
                    // Rows are effectsCount/4 rounded up, each row being the content width divided
                    // by 4 and then by 1.06172, rounded. Example: width 1080 with no padding gives
                    // 270 / 1.06172 ≈ 254.3, so 254px; 10 effects make 3 rows, 762px, plus a 120px
                    // header gives 882.
                    finalHeight += (effectsCount / 4 + if (effectsCount % 4 > 0) 1 else 0) * (((rvContent.width - rvContent.paddingStart - rvContent.paddingEnd) / 4f / 1.06172f) + 0.5f).toInt()
                    if (finalHeight < rvContent.height) {
                        // Continuing the example with a 1500px grid, bottom padding is 1500 - 882
                        // + 1 = 619, so the last category can scroll to the top with one pixel to
                        // spare.
                        rvContent.setPadding(rvContent.paddingLeft, rvContent.paddingTop, rvContent.paddingRight, rvContent.height - finalHeight + 1)
                    } else {
                        // The last category already fills the grid, so no extra bottom padding is
                        // needed.
                        rvContent.setPadding(rvContent.paddingLeft, rvContent.paddingTop, rvContent.paddingRight, 0)

                    }
                }
            })
        }
    }

    /**
     * Reverses the layout changes made when edit mode opened and returns the grid and tabs to the
     * first category.
     */
    override fun onReceivedCloseEditStatus() {
        (rvContent.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        (flNormalCategoryFloatingTitle.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        flNormalCategoryFloatingTitle.visibility = View.GONE
        // Edit mode in the adapter is closed before the relayout, so the new layout reflects
        // normal mode.
        mContentAdapter?.closeEditMode()
        rvContent.requestLayout()
        // Near the top (position 0 or 1) the grid jumps straight to 0; farther down it
        // smooth-scrolls there.
        if (mContentLayoutManager.findFirstVisibleItemPosition() <= 1) {
            mContentLayoutManager.scrollToPositionWithOffset(0, 0)
        } else {
            mContentLayoutManager.smoothScrollToPosition(rvContent, RecyclerView.State(), 0)
        }
        // The first tab is selected to match the scroll back to position 0.
        mTabAdapter.selectedPosition = 0
        rlFavoritesCategoryFloatingTitle.translationY = 0f
        tvManage.setText(R.string.room_compere_bgs_edit)
        tvManage.setTextColor(ContextCompat.getColor(this, R.color.color_ff583c))
        // Clearing the background removes the filled style set for the save state.
        tvManage.background = null
        tvFavoritesHint.visibility = View.GONE
        flNormalCategoryFloatingHint.visibility = View.GONE
    }
}
