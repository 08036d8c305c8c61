/*
 * Drives the tab strip over the category pages. It keeps its own copy of the categories and the
 * selected index, and binds each holder with both, together with the large and normal font sizes
 * read once here. Tab clicks are resolved through the Int each view carries under R.id.tag_0 and
 * forwarded to MoodSayScriptTabCallback.onItemClick. onPageSelected is what moves the selection
 * when the page changes.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.page.imp.say.MoodSayScriptTabCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity
import com.pelnoren.party.R

/**
 * 第一级列表适配器
 */
class MoodSayScriptTabAdapter constructor(
    var c: Context,
    var callback: MoodSayScriptTabCallback
) : BaseRecyclerViewAdapter<MoodSayScriptTabAdapterHolder>() {

    private val mCategories: ArrayList<MoodScriptCategoryEntity> = ArrayList()

    /**
     * Kept across setCloseScript, so a new category list keeps the previously selected index.
     */
    private var mSelectedPosition: Int = 0

    /**
     * Read once at construction from c's resources and passed to every holder.
     */
    private val fontLargerPixelSize = c.resources.getDimensionPixelSize(R.dimen.font_larger)
    private val fontNormalPixelSize = c.resources.getDimensionPixelSize(R.dimen.font_normal)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSayScriptTabAdapterHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_mood_say_script_tabs, parent, false)
        // The click listener passed here is a property declared below. Kotlin initialises
        // properties in declaration order during construction, so it is already set by the time
        // onCreateViewHolder runs.
        return MoodSayScriptTabAdapterHolder(rootView, mOnBaseClickListener, fontLargerPixelSize, fontNormalPixelSize)
    }

    override fun getItemCount(): Int {
        return mCategories.size
    }

    override fun onBindViewHolder(holder: MoodSayScriptTabAdapterHolder, position: Int) {
        holder.onBind(mCategories[position], position, mSelectedPosition)
    }


    /**
     * viewPager初始化数据的时候
     * 保存数据
     */
    fun setCloseScript(scripts: List<MoodScriptCategoryEntity>?) {
        val itemCount = itemCount
        mCategories.clear()
        // The elements are copied into mCategories, so later changes to the caller's list do not
        // affect the tabs.
        scripts?.let { mCategories.addAll(it) }
        notify(itemCount)
    }


    /**
     * 记录选中的位置并刷新列表
     */
    fun onPageSelected(position: Int) {
        val itemCount = itemCount
        // Every tab is re-notified, since both the old and the new selected tab have to be
        // redrawn; the count passed is the current one because the list itself does not change.
        this.mSelectedPosition = position
        notify(itemCount)
    }


    //================================ 列表item事件处理 =============================//
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                val tag = v.getTag(R.id.tag_0)
                // A view without an Int tag under R.id.tag_0 is ignored.
                if (tag is Int) {
                    callback.onItemClick(tag)
                }
            }
        }
    }
    //============================================================================//
}
