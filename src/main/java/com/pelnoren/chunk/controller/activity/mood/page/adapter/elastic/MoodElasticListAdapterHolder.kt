/*
 * Backs one category page, which holds a vertical nested list of entries and a
 * NestedStateFrameLayout whose state code tracks loading. onBind records the page position and
 * hands the entries to MoodElasticNotationAdapter. Load-more and failed-page reload callbacks
 * report that stored position to MoodElasticListCallback, so they do nothing until the first
 * onBind. State codes used here are 1 before data arrives or on retry, 2 on failure, 3 with
 * entries, and 4 when loaded but empty.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.mood.page.imp.elastic.MoodElasticListCallback
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.party.R

class MoodElasticListAdapterHolder(itemView: View, context: Context, var mMoodElasticListCallback: MoodElasticListCallback, mOnBaseClickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {
    private val state_frame_layout = itemView.findViewById<NestedStateFrameLayout>(R.id.state_frame_layout)
    private val mood_component_rv_content = itemView.findViewById<RecyclerView>(R.id.mood_component_rv_content)
    /**
     * Created on first access in init. The load-more callback reads mPosition when it fires, so it
     * reports the page the holder is currently bound to.
     */
    private val mAdapter by lazy {
        MoodElasticNotationAdapter(mOnBaseClickListener).apply {
           setLoadMoreCallback { mPosition?.run { mMoodElasticListCallback.onPullToRefresh(this) } }
        }
    }
    var mPosition: Int? = null
    init {
        mood_component_rv_content.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mood_component_rv_content.adapter = mAdapter
        state_frame_layout.setState(1)
    }

    fun onBind(position: Int, hasRefreshData: Boolean, moodScriptDetailEntity: List<NotationEntity>?) {
        this.mPosition = position
        mAdapter.setData(moodScriptDetailEntity)
        // Example: hasRefreshData false gives state 1 whatever the list holds. True with no
        // entries gives 4, and true with three entries gives 3.
        if (!hasRefreshData) {
            state_frame_layout.setState(1)
        } else {
            if (moodScriptDetailEntity == null || moodScriptDetailEntity.size == 0) {
                state_frame_layout.setState(4)
            } else {
                state_frame_layout.setState(3)
            }
        }
    }

    fun notifyChildrenDataSetChanged() {
        // The state follows the nested adapter's current count: 0 entries gives state 4, and any
        // other count gives state 3.
        val itemCount = mAdapter.itemCount
        mAdapter.notify(itemCount)
        if (itemCount == 0) {
            state_frame_layout.setState(4)
        } else {
            state_frame_layout.setState(3)
        }
    }

    fun add(moodScriptDetailEntity: List<NotationEntity>?) {
        mAdapter.addData(moodScriptDetailEntity)
    }

    fun empty() {
        state_frame_layout.setState(4)
    }
    fun loadMoreCompleted() {
        mAdapter.setLoadMoreCompleted()
    }

    /**
     * Each call replaces the failed-page listener. A tap returns to state 1 and asks the callback
     * to reload the bound position.
     */
    fun fail() {
        mAdapter.setLoadMoreCompleted()
        state_frame_layout.setState(2)
        state_frame_layout.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                state_frame_layout.setState(1)
                mPosition?.run { mMoodElasticListCallback.onMoodElasticReload(this) }
            }
        })
    }

}
