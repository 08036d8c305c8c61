/*
 * Wraps one category page: a NestedStateFrameLayout switches between the loading, failed, content
 * and empty states listed below, and holds a vertical RecyclerView driven by MoodSayScriptAdapter.
 * onBind resets the page for its position. The other public methods react to later loads by
 * refilling or appending rows, or by marking the page empty or failed. Each path ends by
 * recomputing the flag passed to setLoadMoreCompleted, which is true only when rows are present
 * and the page allows loading more. The inner adapter's load-more trigger goes to the callback's
 * onPullToRefresh.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.mood.page.imp.say.MoodSayListCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.party.R

class MoodSayListAdapterHolder(
    itemView: View,
    context: Context,
    private val mMoodSayListCallback: MoodSayListCallback,
    var mOnBaseClickListener: OnBaseClickListener,
    private val mOnBaseLongClickListener: OnBaseLongClickListener
) :
    RecyclerView.ViewHolder(itemView) {


    /**
     * Set by every onBind: false for page 0 and true for every other page. It gates every later
     * setLoadMoreCompleted call, so once bound, page 0 never passes true.
     */
    private var canLoadMore = true
    private val state_frame_layout = itemView.findViewById<NestedStateFrameLayout>(R.id.state_frame_layout)
    private val mood_component_rv_content = itemView.findViewById<RecyclerView>(R.id.mood_component_rv_content)
    /**
     * Created on first use, which is the init block below, with the listeners the outer adapter
     * supplied.
     */
    private val mAdapter by lazy {
        MoodSayScriptAdapter(
            mOnBaseClickListener,
            mOnBaseLongClickListener
        )
    }

    // 状态: 1 加载中, 2 加载失败, 3 有内容, 4 空
    init {

        //渲染
        mood_component_rv_content.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        mood_component_rv_content.adapter = mAdapter
        // The page starts in the loading state with false passed to setLoadMoreCompleted until
        // onBind decides otherwise.
        mAdapter.setLoadMoreCompleted(false)
        state_frame_layout.setState(1)

        //加载更多事件注册
        mAdapter.setLoadMoreCallback {
            // The callback receives no page index here, so every page triggers the same
            // onPullToRefresh call.
            mMoodSayListCallback.onPullToRefresh()
        }

    }


    fun onBind(hasRefreshData: Boolean, moodScriptDetailEntity: List<MoodScriptDetailEntity>?, position: Int) {
        // Page 0 gets its own empty layout and cannot load more, while every other page shares the
        // general empty layout.
        if (position == 0) {
            state_frame_layout.setEmptyRes(R.layout.item_state_mood_say_collection_empty_mood)
            canLoadMore = false
        } else {
            state_frame_layout.setEmptyRes(R.layout.item_state_mood_say_empty_mood)
            canLoadMore = true
        }
        // The rows are replaced before the state is chosen, so the list already matches whichever
        // state is then shown.
        mAdapter.setData(moodScriptDetailEntity)
        val canAdd: Boolean
        // A category that has not been fetched shows loading even when its list is empty; once
        // fetched, a non-empty list shows content and an empty one shows the empty state. Example:
        // page 3, fetched, with 10 scripts gives state 3 and setLoadMoreCompleted(true), while
        // page 0 in the same case passes false.
        if (!hasRefreshData) {
            canAdd = false
            state_frame_layout.setState(1)
        } else {
            if (!moodScriptDetailEntity.isNullOrEmpty()) {
                state_frame_layout.setState(3)
                canAdd = true
            } else {
                state_frame_layout.setState(4)
                canAdd = false
            }
        }
        mAdapter.setLoadMoreCompleted(canAdd && canLoadMore)
    }

    fun notifyDataChildrenDataSetChanged(data: List<MoodScriptDetailEntity>?) {
        // start is the row count before replacement, and it is handed to notify after setData has
        // swapped in the new rows.
        val start = mAdapter.itemCount
        mAdapter.setData(data)
        mAdapter.notify(start)
        val itemCount = mAdapter.itemCount
        val canAdd: Boolean
        // The state here depends only on whether any rows remain after the refill, unlike onBind,
        // which also checks hasRefreshData.
        if (itemCount == 0) {
            canAdd = false
            state_frame_layout.setState(4)
        } else {
            canAdd = true
            state_frame_layout.setState(3)
        }
        mAdapter.setLoadMoreCompleted(canAdd && canLoadMore)
    }


    /**
     * Re-notifies the current rows without changing them, then recomputes the state and load-more
     * flag from their count.
     */
    fun notifyChildrenDataSetChanged() {
        val itemCount = mAdapter.itemCount
        mAdapter.notify(itemCount)
        val canAdd: Boolean
        if (itemCount == 0) {
            canAdd = false
            state_frame_layout.setState(4)
        } else {
            canAdd = true
            state_frame_layout.setState(3)
        }
        mAdapter.setLoadMoreCompleted(canAdd && canLoadMore)
    }

    /**
     * 添加数据
     */
    fun add(moodScriptDetailEntity: List<MoodScriptDetailEntity>?) {
        // A null or empty batch passes false, which turns load-more off. The flag is set before
        // the rows are added, and the shown state is left unchanged.
        val canAdd = !CollectionUtils.isEmpty(moodScriptDetailEntity)
        mAdapter.setLoadMoreCompleted(canAdd && canLoadMore)
        mAdapter.addData(moodScriptDetailEntity)
    }

    /**
     * 没有数据了
     */
    fun empty() {
        // Shows the empty state even if rows are already in the list.
        mAdapter.setLoadMoreCompleted(false)
        state_frame_layout.setState(4)
    }

    /**
     * 第一页加载失败
     */
    fun fail() {
        mAdapter.setLoadMoreCompleted(false)
        state_frame_layout.setState(2)
        // The retry listener is registered again on each failure. A tap switches the page to
        // loading and asks for a reload using layoutPosition, the holder's position at the moment
        // of the tap.
        state_frame_layout.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                state_frame_layout.setState(1)
                mMoodSayListCallback.onMoodSayReload(layoutPosition)
            }
        })
    }

    /**
     * A failed load-more keeps what is already shown: content with load-more enabled again if rows
     * exist, otherwise the empty state.
     */
    fun loadMoreFailed() {
        val itemCount = mAdapter.itemCount
        val canAdd: Boolean
        if (itemCount == 0) {
            canAdd = false
            state_frame_layout.setState(4)
        } else {
            canAdd = true
            state_frame_layout.setState(3)
        }
        mAdapter.setLoadMoreCompleted(canAdd && canLoadMore)
    }

}
