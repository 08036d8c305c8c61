/*
 * Holds one category page: a state frame over a vertical inner list of scripts, driven by the list
 * adapter's bind and payload calls. The position saved on each bind is what load-more and
 * reload-after-failure report back to the callback, so those requests name the page the holder
 * currently shows.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.mood.page.imp.sing.MoodSingListCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

class MoodSingListAdapterHolder(itemView: View, context: Context, private val mMoodSingListCallback: MoodSingListCallback, var mOnBaseClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    private val state_frame_layout: NestedStateFrameLayout = itemView.findViewById(R.id.state_frame_layout)
    private val mood_component_rv_content: RecyclerView = itemView.findViewById(R.id.mood_component_rv_content)


    /**
     * The adapter is built lazily but first used in init, so it exists from construction. The
     * load-more lambda reads mPosition when it fires, not when it is created, and does nothing
     * before the first bind.
     */
    private val mAdapter: MoodSingScriptAdapter by lazy { MoodSingScriptAdapter(mOnBaseClickListener).apply { this.setLoadMoreCallback({ mPosition?.let { mMoodSingListCallback.onPullToRefresh(it) } }) } }
    private var mPosition: Int? = null
    init {
        mood_component_rv_content.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mood_component_rv_content.adapter = mAdapter
        // States: 1 loading, 2 failed, 3 content, 4 empty
        state_frame_layout.setState(1)
    }

    /**
     * For example, hasRefreshData false shows loading even when scripts are present; true with a
     * null or empty list shows empty; anything else shows content.
     */
    fun onBind(hasRefreshData: Boolean, moodScriptDetailEntity: MutableList<MoodScriptDetailEntityV2>?, position: Int) {
        this.mPosition = position
        mAdapter?.setData(moodScriptDetailEntity)
        if (!hasRefreshData) {
            state_frame_layout.setState(1)
        } else if (moodScriptDetailEntity.isNullOrEmpty()) {
            state_frame_layout.setState(4)
        } else {
            state_frame_layout.setState(3)
        }
    }

    /**
     * Re-notifies the inner adapter with its current size, then picks empty or content from that
     * size alone.
     */
    fun notifyChildrenDataSetChanged() {
        val size = mAdapter.getItemCount();
        mAdapter.notify(size)
        if (size == 0) {
            state_frame_layout.setState(4)
        } else {
            state_frame_layout.setState(3)
        }
    }

    fun add(moodScriptDetailEntity: MutableList<MoodScriptDetailEntityV2>?) {
        mAdapter.addData(moodScriptDetailEntity);
    }

    fun empty() {
        state_frame_layout.setState(4)
    }

    fun loadMoreCompleted(hasMore: Boolean) {
        mAdapter.setLoadMoreCompleted(hasMore)
    }

    fun loadMoreCompleted(){
        mAdapter.setLoadMoreCompleted()
    }

    /**
     * Each failure installs a fresh listener; tapping the failed page puts it back to loading and
     * asks the callback to reload this page.
     */
    fun fail() {
        state_frame_layout.setState(2)
        state_frame_layout.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener{
            override fun onClicked() {
                state_frame_layout.setState(1)
                mPosition?.let {
                    mMoodSingListCallback.onMoodSingReload(it)
                }
            }

        })
    }




}
