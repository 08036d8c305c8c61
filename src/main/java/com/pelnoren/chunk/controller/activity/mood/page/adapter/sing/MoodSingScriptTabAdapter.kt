/*
 * Shows script categories as a row of tabs and keeps track of which one is selected.
 * setCloseScript replaces the category list, and onPageSelected moves the selection. A change to
 * either one rebinds the tabs. Each holder gets the two font sizes and one shared click listener.
 * The listener reads back the position that the holder stored as a tag and passes it to the
 * callback.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.page.imp.sing.MoodSingScriptTabCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2
import com.pelnoren.party.R

/**
 * Description: （添加剧本类别tab的adapter）
 */

class MoodSingScriptTabAdapter(
        var c: Context, var callback: MoodSingScriptTabCallback
) : BaseRecyclerViewAdapter<MoodSingScriptTabAdapterHolder>() {

    //选中的状态
    private var mSelectedPosition: Int = 0

    /**
     * Replaced all at once by setCloseScript; the tab at each index is the category at that index.
     */
    private val mCategories = ArrayList<MoodScriptCategoryEntityV2>()

    /**
     * The sizes are read from resources once, at construction, and passed to every holder so that
     * binding does not look them up again.
     */
    private var fontLargerPixelSize: Int = 0
    private var fontNormalPixelSize: Int = 0

    init {
        fontLargerPixelSize = c.resources.getDimensionPixelSize(R.dimen.font_larger)
        fontNormalPixelSize = c.resources.getDimensionPixelSize(R.dimen.font_normal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSingScriptTabAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mood_sing_script_tabs, parent, false)
        // Every holder gets the same listener, which tells tabs apart only by the position tag.
        return MoodSingScriptTabAdapterHolder(view, mOnBaseClickListener, fontLargerPixelSize, fontNormalPixelSize)
    }

    override fun getItemCount(): Int {
        return mCategories.size
    }

    override fun onBindViewHolder(holder: MoodSingScriptTabAdapterHolder, position: Int) {
        val info = mCategories[position]
        holder.onBind(info, position, this.mSelectedPosition)
    }

    /**
     * The count is captured before clearing, so notify receives the old size. A null list leaves
     * no tabs.
     */
    fun setCloseScript(scripts: List<MoodScriptCategoryEntityV2>?) {
        val itemCount = itemCount
        mCategories.clear()
        if (scripts != null) {
            mCategories.addAll(scripts)
        }
        notify(itemCount)
    }

    /**
     * The holder sets the tag_0 tag to the bound position. Any view without an Int tag is ignored.
     */
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.getTag(R.id.tag_0)
            if (tag is Int) {
                callback.onItemClick(tag)
            }
        }
    }

    /**
     * The position is not range-checked. If it matches no index, every tab binds with normal
     * styling.
     */
    fun onPageSelected(position: Int) {
        val itemCount = itemCount
        mSelectedPosition = position
        notify(itemCount)
    }
}
