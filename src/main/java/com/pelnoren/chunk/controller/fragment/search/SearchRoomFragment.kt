/*
 * Fragment that shows room search results in a two-column grid. search() records the keyword, asks
 * the presenter and clears the adapter. Presenter callbacks then set the NestedStateFrameLayout
 * state: 1 when loading starts, 2 on failure, 3 for a non-empty result and 4 for an empty one. The
 * host, bound in onAttach and released in onDetach, is told through ISwipeRefreshListener whether
 * to show the refresh spinner and whether pull-to-refresh is allowed.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.search.HomeSearchContract
import com.pelnoren.chunk.controller.adapter.home.SearchRoomAdapter
import com.pelnoren.chunk.controller.fragment.IActionFromFragment
import com.pelnoren.chunk.model.BaseRoomInfo
import com.pelnoren.party.R

import java.util.ArrayList

/**
 * 描述：首页搜索结果
 */
class SearchRoomFragment : BaseMVPFrameFragment2<SearchRoomContract.IPresenter, SearchRoomContract.IModel>(),
    SearchRoomContract.IView{
    private var recyclerView: RecyclerView? = null
    private var stateFrameLayout: NestedStateFrameLayout? = null
    /**
     * Set both when a search is sent and when a result arrives. It drives the retry, the input
     * hiding and whether pull-to-refresh is enabled.
     */
    private var lastSearchKeyword: String? = null
    private var actionFromFragment: IActionFromFragment? = null
    private var swipeRefreshListener: HomeSearchContract.ISwipeRefreshListener? = null

    /**
     * Created on first use. Room taps go to the presenter, and ItemDecoration reads its item count
     * to find the last row.
     */
    private val adapter: SearchRoomAdapter by lazy {
        SearchRoomAdapter(object : SearchRoomAdapter.CallbackListener{
            override fun onEnterRoom(entity: BaseRoomInfo) {
                mPresenter?.onEnterRoom(entity)
            }
        })
    }


    override fun providePresenter(): SearchRoomContract.IPresenter? {
        return SearchRoomPresenter()
    }

    override fun provideModel(): SearchRoomContract.IModel? {
        return SearchRoomModel()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.layout_search_room
    }



    override fun onInitViews(view: View) {
        stateFrameLayout = view.findViewById(R.id.nestedStateFrameLayout)
        stateFrameLayout?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
            override fun onClicked() {
                // Retries with the last keyword. If no search has run yet, this is null and the
                // presenter receives null.
                search(lastSearchKeyword)
            }
        })

        recyclerView = view.findViewById(R.id.recyclerView)
        if(recyclerView != null){
            recyclerView?.run {
                stateListAnimator = null
                setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                // The same 10dp value is used for both the horizontal and the vertical gap between
                // cells.
                val space = DipPxConversion.dip2px(10f)
                val paddingLeftRight = context.resources.getDimensionPixelSize(R.dimen.margin_min)
                val paddingOther = context.resources.getDimensionPixelSize(R.dimen.padding_small)
                // The existing bottom padding is kept; only the other three sides are replaced.
                setPadding(paddingLeftRight,paddingOther,paddingLeftRight,paddingBottom)
                layoutManager = GridLayoutManager(context,2,GridLayoutManager.VERTICAL,false)
                // false means the outer edges get no horizontal offset, so only the gap between
                // the two columns gets margin.
                addItemDecoration(ItemDecoration(false,2,space,space,object : ItemDecoration.Listener{
                    override fun getTotalCount(): Int {
                        return this@SearchRoomFragment.adapter.itemCount
                    }

                }))
                adapter = this@SearchRoomFragment.adapter
            }
        }
    }

    /**
     * True when searching keyWord would change what is shown: the first non-empty keyword, the
     * same keyword while the adapter is still empty, or a different non-empty keyword. An empty
     * keyWord always gives false. For example, last "a", new "a" and zero items gives true.
     */
    fun isPageIntoDifferentKeyword(keyWord: String?): Boolean {
        return if (TextUtils.isEmpty(lastSearchKeyword) && !TextUtils.isEmpty(keyWord)) {
            true
        } else if (!TextUtils.isEmpty(keyWord) && TextUtils.equals(
                keyWord,
                lastSearchKeyword
            )
        ) {
            adapter.itemCount < 1
        } else if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(lastSearchKeyword)) {
            !TextUtils.equals(lastSearchKeyword, keyWord)

        } else {
            false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is IActionFromFragment){
            this.actionFromFragment = context
        }
        if(context is HomeSearchContract.ISwipeRefreshListener){
            this.swipeRefreshListener = context
        }

    }

    override fun onDetach() {
        super.onDetach()
        this.actionFromFragment = null
        this.swipeRefreshListener = null
    }


    fun search(keyWord: String?) {
        this.lastSearchKeyword = keyWord
        mPresenter?.search(keyWord)
        // Clearing happens after the presenter call, so stale rows are dropped as soon as a new
        // search starts.
        adapter.clearData()
    }

    override fun onReceivedSearchResultSuccess(keyWord: String, list: ArrayList<BaseRoomInfo>) {
        // Replaced with the keyword the model echoes back, so it matches the rows shown.
        this.lastSearchKeyword = keyWord
        if (list.isEmpty()) {
            stateFrameLayout?.state = 4
        } else {
            stateFrameLayout?.state = 3

        }
        adapter.setData(list)
        onReceivedDismissLoadingInstructions()
        // Pull-to-refresh is allowed only when there are results to refresh.
        onSetLoadingSwipeable(list.isNotEmpty())
    }

    override fun onReceivedSearchResultFail() {
        stateFrameLayout?.state = 2
        onReceivedDismissLoadingInstructions()
        onSetLoadingSwipeable(false)

    }

    override fun onReceivedHideInput() {
        actionFromFragment?.onHideInput()
    }

    override fun onReceivedAutoHideInput() {
        // Input is hidden only once a search has been issued. Any non-null keyword counts, even an
        // empty one.
        if (lastSearchKeyword != null) {
            onReceivedHideInput()
        }
    }

    override fun onIViewResumed() {
        val state = stateFrameLayout?.state

        //是否可以下拉
        onSetLoadingSwipeable(!TextUtils.isEmpty(lastSearchKeyword) && state != null && 3 == state)
        // The spinner is shown again only if the layout was left in state 1, set when loading
        // starts; otherwise it is hidden.
        val isShowRefresh = state != null && 1 == state
        checkCurrentSwipeLoadingState(isShowRefresh)

    }

    override fun onReceivedDismissLoadingInstructions() {
        // Any state from CREATED upward passes; INITIALIZED and DESTROYED skip the host call.
        val currentState = lifecycle.currentState
        if (currentState === Lifecycle.State.RESUMED ||
            currentState === Lifecycle.State.STARTED ||
            currentState === Lifecycle.State.CREATED
        ) {
            swipeRefreshListener?.hideSwipeRefresh()
        }
    }

    /**
     * 是否可以下拉
     * @param enable
     */
    private fun onSetLoadingSwipeable(enable: Boolean) {
        swipeRefreshListener?.setLoadingSwipeable(enable)
    }

    /**
     * 是否展示下拉刷新
     * @param refresh
     */
    private fun checkCurrentSwipeLoadingState(refresh: Boolean) {
        if (refresh) {
            swipeRefreshListener?.showSwipeRefresh()
        } else {
            swipeRefreshListener?.hideSwipeRefresh()
        }
    }

    override fun onReceivedDisplayLoadingInstructions() {
        // Pull-to-refresh stays disabled until a success callback enables it again.
        stateFrameLayout?.state = 1
        swipeRefreshListener?.showSwipeRefresh()
        onSetLoadingSwipeable(false)
    }


    /**
     * Splits mHMargin across the columns so each item gets the same total horizontal offset. With
     * mHMargin 30, two columns and no outer margin, column 0 gets left 0 and right 15, and column
     * 1 gets left 15 and right 0. That leaves a gap of 30 between columns. With outer margin, the
     * values become 30/15 and 15/30.
     */
    class ItemDecoration(
        private val hasLeftRightMargin: Boolean,
        private val mSpanCount: Int,
        private val mHMargin: Int,
        private val mVMargin: Int,
        private val listener: Listener
    ) :
        RecyclerView.ItemDecoration() {


        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // Views without an adapter position, such as ones being removed, keep whatever offsets
            // super set.
            if (position < 0) {
                return
            }
            outRect.top = mVMargin
            val spanIndex = position % mSpanCount
            val row = position / mSpanCount
            val totalCount = listener.getTotalCount()
            // With 5 items and 2 columns, maxRow is (5-1)/2 = 2, so only position 4 gets a bottom
            // margin. With 0 items, integer division gives 0.
            val maxRow = (totalCount - 1) / mSpanCount

            if (hasLeftRightMargin){
                outRect.left = mHMargin - mHMargin * spanIndex / mSpanCount
                outRect.right = mHMargin * (spanIndex + 1) / mSpanCount
            } else {
                outRect.left = mHMargin * spanIndex / mSpanCount
                outRect.right = mHMargin - mHMargin * (spanIndex + 1) / mSpanCount
            }
            // Every row gets a top gap, so only the last row needs a bottom gap to match it.
            outRect.bottom = if(row == maxRow) mVMargin else 0

        }

        interface Listener {
            fun getTotalCount(): Int
        }


    }

}
