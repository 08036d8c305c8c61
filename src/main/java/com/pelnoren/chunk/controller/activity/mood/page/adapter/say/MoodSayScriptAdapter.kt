/*
 * Holds the script rows of one category page in mInfo and extends LoadMoreAdapter, whose load-more
 * flag the page holder sets. setData replaces the rows and addData appends to them, and both pass
 * the row count from before the change to notify.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.party.R

/**
 * 脚本子列表适配器
 */
class MoodSayScriptAdapter constructor(
    var mOnBaseClickListener: OnBaseClickListener,
    private var mOnBaseLongClickListener: OnBaseLongClickListener
) :
    LoadMoreAdapter<MoodSayScriptAdapterHolder>() {

    /**
     * The entries are copied in, so later changes to the caller's list do not appear here.
     */
    private var mInfo: MutableList<MoodScriptDetailEntity> = mutableListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSayScriptAdapterHolder {
        // Every row shares the same two listeners, so MoodSayListAdapter tells clicks apart by
        // view id and tag.
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.mood_say_script_item_layout, parent, false)
        return MoodSayScriptAdapterHolder(
            rootView,
            mOnBaseClickListener, mOnBaseLongClickListener
        )
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(holder: MoodSayScriptAdapterHolder, position: Int) {
        holder.onBind(mInfo[position])
    }


    /**
     * 初始化的时候应该先清屏了,再加
     */
    fun setData(moodScriptDetailEntity: List<MoodScriptDetailEntity>?) {
        // Captured before the change; for example, replacing 4 rows with 6 passes 4 to notify
        // while getItemCount now returns 6.
        val itemCount = itemCount
        mInfo.clear()
        moodScriptDetailEntity?.let { mInfo.addAll(it) }
        notify(itemCount)
    }

    /**
     * 添加数据
     */
    fun addData(moodScriptDetailEntity: List<MoodScriptDetailEntity>?) {
        // Captured before appending; for example, 4 rows plus 3 new ones passes 4 to notify with 7
        // rows now present.
        val itemCount = itemCount
        moodScriptDetailEntity?.let { mInfo.addAll(it) }
        notify(itemCount)
    }




}
