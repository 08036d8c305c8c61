/*
 * Backs the horizontal pages of script details. setScriptsData wraps the scripts with a copy of
 * the last one in front and a copy of the first one at the end. All page views share one listener,
 * which routes by view id. The card area and the lyric view report a plain item click. The collect
 * and record buttons pass along the script entity that the holder stored as their tag. Positions
 * used by onUpdateCollectStatusChanged and getMoodSingTopItem refer to this padded list.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.page.imp.sing.MoodSingTopCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

/**
 * Description:（录歌横向的分页的adapter）
 */

class MoodSingTopAdapter(
        var callback: MoodSingTopCallback
) : BaseRecyclerViewAdapter<MoodSingTopAdapterHolder>() {
    /**
     * For n > 0 scripts this holds n + 2 entries. Example: [A, B, C] becomes [C, A, B, C, A], so
     * the real scripts sit at positions 1 to n.
     */
    private var mInfo = ArrayList<MoodScriptDetailEntityV2>()
    /**
     * The padding entries are the same objects as the last and first scripts, not copies. They
     * start out as blank entities.
     */
    private var addHeadNullInfo: MoodScriptDetailEntityV2 = MoodScriptDetailEntityV2()
    private var addTailNullInfo: MoodScriptDetailEntityV2 = MoodScriptDetailEntityV2()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSingTopAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.part_mood_page_item_sing, parent, false)
        // The typeface is loaded for each created holder and applied to its demo remaining-time
        // text.
        val app_medium_typeface = Typeface.createFromAsset(parent.context.assets, "fonts/Kelson Sans Bold.ttf")
        return MoodSingTopAdapterHolder(view, app_medium_typeface, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(holder: MoodSingTopAdapterHolder, position: Int) {
        val info = mInfo[position]
        holder.onBind(info)
    }

    fun setScriptsData(scripts: List<MoodScriptDetailEntityV2>) {
        // The old count is captured before clearing, so notify receives the previous size.
        val itemCount = itemCount
        mInfo.clear()
        if (scripts.isNotEmpty()) {
            // On an empty input the padding entries stay as they were before, but they are not
            // added, so the list is left empty.
            addTailNullInfo = scripts[0]
        }
        if (scripts.isNotEmpty()) {
            addHeadNullInfo = scripts[scripts.size - 1]
        }
        if (scripts.isNotEmpty()) {
            mInfo.add(addHeadNullInfo)
            mInfo.addAll(scripts)
            mInfo.add(addTailNullInfo)
        }
        notify(itemCount)
    }

    /**
     * The ids here must match the views the holder wires to this listener. A click on any other id
     * does nothing.
     */
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.full_screen_click, R.id.mood_lv_singLyric
                -> callback.onItemClick()
                R.id.mood_iv_sing_collect -> {
                    val tag = v.tag
                    // The holder sets this tag to the bound entity. Any other tag is ignored.
                    if (tag is MoodScriptDetailEntityV2) {
                        callback.onRequestScenarioCollectOperation(tag)
                    }
                }
                R.id.ll_recording_but_view -> {
                    val tag2 = v.tag
                    if (tag2 is MoodScriptDetailEntityV2) {
                        callback.openActivity(tag2)
                    }
                }
            }
        }

    }

    /**
     * The position indexes the padded list. Rebinding runs the holder's collect-state refresh.
     */
    fun onUpdateCollectStatusChanged(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Returns null instead of throwing for an out-of-range position, because the index error is
     * caught. Positions 0 and n + 1 return the wrapped copies of the last and first scripts.
     */
    fun getMoodSingTopItem(position: Int): MoodScriptDetailEntityV2? {
        var `object` = null as MoodScriptDetailEntityV2?
        try {
            `object` = mInfo[position]
        } catch (e: Exception) {
        }

        return `object`
    }

}
