/*
 * Supplies one page per script category: each page is a MoodSayListAdapterHolder that hosts its
 * own vertical list of scripts, fed from that category's scripts and its hasRefreshData flag. One
 * click listener and one long-click listener are built here and passed down through the holder to
 * every script row. Taps on any row therefore come back here and are routed to MoodSayListCallback
 * by view id, with the tapped MoodScriptDetailEntity read from the view's tag. setCloseScript
 * swaps the whole category list, while onRefreshCloseScriptItem refills one category's scripts and
 * rebinds only that page.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.OnBaseLongClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.controller.activity.mood.page.imp.say.MoodSayListCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusManager
import com.pelnoren.party.R

/**
 * 台词分类列表适配器，每个分类一项
 */
class MoodSayListAdapter constructor(var context: Context, private val mMoodSayListCallback: MoodSayListCallback) :
    RecyclerView.Adapter<MoodSayListAdapterHolder>() {

    /**
     * Null until setCloseScript is first called, and while it is null the adapter reports zero
     * pages. The list reference is stored as given, so this adapter and the caller share the same
     * list object.
     */
    private var category: ArrayList<MoodScriptCategoryEntity>? = null

    //================================== Listener ==================================//
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        // Both branches rely on MoodSayScriptAdapterHolder having set the row's
        // MoodScriptDetailEntity as the view tag; a view without such a tag is ignored.
        override fun onBaseClick(v: View?) {
            v?.let {
                when (v.id) {
                    // Tapping the collect icon hands the script to
                    // onRequestScenarioCollectOperation.
                    R.id.mood_iv_say_collect -> {
                        val tag = v.tag
                        if (tag is MoodScriptDetailEntity) {
                            mMoodSayListCallback.onRequestScenarioCollectOperation(tag)
                        }
                    }
                    // Tapping the row body opens the script through the callback.
                    R.id.open_sing_view -> {
                        val tag = v.tag
                        if (tag is MoodScriptDetailEntity) {
                            mMoodSayListCallback.openActivity(tag)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }


    private val mOnBaseLongClickListener = object : OnBaseLongClickListener() {
        override fun onLongClick(v: View?): Boolean {
            v?.let {
                when (v.id) {
                    R.id.open_sing_view -> {
                        val tag = v.tag
                        if (tag is MoodScriptDetailEntity) {
                            // The collect status is read synchronously for the current user at
                            // press time, so the long press only offers removal for a script that
                            // is already collected.
                            val statusManager =
                                MoodSayScriptCollectStatusManager
                                    .instance(BaseUserConfig.ins().userIdInt)
                            val collectStatus = statusManager.queryCollectStatusSync(tag.id)
                            // 2: 已收藏
                            if (collectStatus == 2)
                                mMoodSayListCallback.onLongDelScenarioCollect(tag)
                        }
                    }
                    else -> {
                    }
                }
            }
            // The return value comes from the base class whichever branch ran, so whether the
            // press is consumed is not decided here.
            return super.onLongClick(v)
        }

    }

    //=============================================================================//

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSayListAdapterHolder {
        // Every page inflates the same content layout; per-page differences, such as the empty
        // view, are set by position in the holder's onBind.
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.part_mood_say_material_component_content, parent, false)
        return MoodSayListAdapterHolder(
            rootView,
            context,
            mMoodSayListCallback,
            mOnBaseClickListener,
            mOnBaseLongClickListener
        )
    }

    override fun getItemCount(): Int {
        var itemCount = 0
        category?.let {
            try {
                itemCount = it.size
            } catch (e: Exception) {
            }

        }
        return itemCount

    }

    /**
     * An index outside the list is caught here, and the page keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: MoodSayListAdapterHolder, position: Int) {
       category?.let {
           try {
               val categoryEntity = it[position]
               val scripts = categoryEntity.scripts
               // hasRefreshData tells the holder whether this category has been fetched at all,
               // which decides between the loading state and the content or empty state.
               holder.onBind(categoryEntity.hasRefreshData(), scripts, position)
           } catch (e: Exception) {

           }
       }
    }

    /**
     * Replaces the whole category list, so every page, and the page count, is refreshed.
     */
    fun setCloseScript(currentItem: Int, scripts: ArrayList<MoodScriptCategoryEntity>?) {
        this.category = scripts
        notifyDataSetChanged()
    }

    /**
     * Only a non-empty result is applied; a null or empty list leaves both the category and the
     * page untouched. For example, currentItem 2 with five scripts refreshes category 2 and
     * redraws only page 2, because the adapter does not override the payload overload and
     * onBindViewHolder runs for that position alone. An out-of-range currentItem is caught, and
     * nothing is notified.
     */
    fun onRefreshCloseScriptItem(currentItem: Int, scripts: ArrayList<MoodScriptDetailEntity>?) {
        if (!scripts.isNullOrEmpty())
            try {
                category?.let {
                    val categoryEntity = it[currentItem]
                    categoryEntity?.refreshScripts(scripts)
                }
                notifyItemChanged(currentItem, false)
            } catch (e: Exception) {

            }
    }
}
