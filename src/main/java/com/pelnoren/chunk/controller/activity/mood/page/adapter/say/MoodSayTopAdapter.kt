/*
 * Feeds script detail pages to a list, wrapping the scripts with a copy of the last script before
 * them and a copy of the first script after them. Each holder gets one shared click listener. That
 * listener turns taps into MoodSayTopCallback calls based on the view id and, for collect and
 * recording taps, on the entity stored in the view's tag.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.page.imp.say.MoodSayTopCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.party.R

class MoodSayTopAdapter(var callback: MoodSayTopCallback) : BaseRecyclerViewAdapter<MoodSayTopAdapterHolder>() {
    private var mInfo:ArrayList<MoodScriptDetailEntity>? = null
    /**
     * Padding entries that start as blank entities and are replaced by the last and first script
     * whenever a non-empty list is set.
     */
    private var addHeadNullInfo: MoodScriptDetailEntity? = null
    private var addTailNullInfo: MoodScriptDetailEntity? = null

    init {
        mInfo = ArrayList()
        addHeadNullInfo = MoodScriptDetailEntity()
        addTailNullInfo = MoodScriptDetailEntity()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSayTopAdapterHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.part_mood_page_item_say, parent, false)
        val typeface =
            Typeface.createFromAsset(parent.context.assets, "fonts/Kelson Sans Bold.ttf")
        return MoodSayTopAdapterHolder(view, typeface, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return mInfo!!.size
    }

    override fun onBindViewHolder(holder: MoodSayTopAdapterHolder, position: Int) {
        holder.onBind(mInfo!![position])
    }

    /**
     * With scripts A, B, C the list becomes C, A, B, C, A. With an empty list the head and tail
     * keep their previous values, so two entries remain. The count from before clearing is passed
     * to notify.
     */
    fun setScriptsData(scripts: List<MoodScriptDetailEntity>) {
        val itemCount = itemCount
        mInfo!!.clear()

        if (!scripts.isNullOrEmpty()) {
            addTailNullInfo = scripts[0]
        }
        if (!scripts.isNullOrEmpty())
            if (scripts.lastIndex >= 0) {
                addHeadNullInfo = scripts[scripts.lastIndex]
            }
        mInfo!!.add(addHeadNullInfo!!)
        mInfo!!.addAll(scripts)
        mInfo!!.add(addTailNullInfo!!)
        notify(itemCount)
    }

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    fun getMoodSayTopItem(position: Int): MoodScriptDetailEntity? {
        var entity: MoodScriptDetailEntity? = null
        try {
            entity = mInfo!![position]
        } catch (e: Exception) {
        }
        return entity
    }

    /**
     * Taps on a view whose tag is not a script entity are ignored, and ids other than the listed
     * ones do nothing.
     */
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val vId = v?.id
            if (vId == R.id.full_screen_click || vId == R.id.mood_lv_sayLyric) {
                callback.onItemClick()
                return
            }

            if (vId == R.id.mood_iv_say_collect) {
                val info = v?.tag
                if (info is MoodScriptDetailEntity) {
                    callback.onRequestScenarioCollectOperation(
                        info
                    )
                }
                return
            }

            if (vId == R.id.ll_recording_but_view) {
                val info = v?.tag
                if (info is MoodScriptDetailEntity) {
                    callback.openActivity(
                        info
                    )
                }
                return
            }
        }
    }

    /**
     * Rebinding calls the holder's needShowCollected, which rereads the stored collect status.
     */
    fun onUpdateCollectStatusChanged(position: Int) {
        notifyItemChanged(position)
    }
}
