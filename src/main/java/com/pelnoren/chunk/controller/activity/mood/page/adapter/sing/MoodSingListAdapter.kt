/*
 * Binds a list of sing-script categories in which each outer item is one category page, and that
 * page's holder hosts its own inner script list. Whole-list changes go through setCloseScript.
 * Per-page state changes (empty, failed, load-more results) are sent as integer or list payloads
 * through notifyItemChanged and decoded in the payload bind, so a page can change state without a
 * full rebind. Clicks from every inner row share one listener, which reads the script entity from
 * the clicked view's tag and forwards it to the callback.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.mood.page.imp.sing.MoodSingListCallback
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2
import com.pelnoren.party.R

class MoodSingListAdapter(context: Context, private var mMoodSingListCallback: MoodSingListCallback) : RecyclerView.Adapter<MoodSingListAdapterHolder>() {

    /**
     * These integer payload codes only need to differ from each other; they are matched in the
     * payload overload of onBindViewHolder.
     */
    private val PAYLOADS_STATE_EMPTY = 1
    private val PAYLOADS_STATE_FAILED = 2
    private val PAYLOADS_STATE_LOAD_MORE_SUCCEED_HAS_MORE = 3
    private val PAYLOADS_STATE_LOAD_MORE_SUCCEED_HAS_NOT_MORE = 4
    private val PAYLOADS_STATE_LOAD_MORE_FAILED = 5

    /**
     * These are the category pages behind the adapter; the list stays null until setCloseScript
     * runs, and until then the item count is 0.
     */
    private var category: kotlin.collections.ArrayList<MoodScriptCategoryEntityV2>? = null
    var context: Context = context

    /**
     * One listener is shared by every inner row, and rows put their MoodScriptDetailEntityV2 in
     * the view tag on bind; a click whose tag is null or of another type does nothing.
     */
    private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when(v.id) {
                    R.id.open_sing_view -> {
                        v.tag?.let {
                            if(it is MoodScriptDetailEntityV2){
                                mMoodSingListCallback.openActivity(it)
                            }
                        }
                    }
                    R.id.mood_iv_sing_collect -> {
                        v.tag?.let {
                            if (it is MoodScriptDetailEntityV2) {
                                mMoodSingListCallback.onRequestScenarioCollectOperation(it)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodSingListAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.part_mood_sing_material_component_content, parent, false)
        // Every holder receives the same shared click listener instead of building its own.
        return MoodSingListAdapterHolder(view, context, mMoodSingListCallback, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return try {
            this.category?.size ?: 0
        } catch (e: Exception) {
            0
        }
    }

    override fun onBindViewHolder(holder: MoodSingListAdapterHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // This is set once any known integer code is handled; if only list payloads or unknown
            // values arrive, the full bind still runs after them.
            var superOnBind = false
            // Payloads are handled in arrival order, so when the list and code 3 from
            // notifyPositionLoadMoreSucceed reach the same bind, the rows are appended before load
            // more is marked complete.
            payloads.forEach {
                if (it is Int) {
                    if (it == PAYLOADS_STATE_EMPTY) {
                        superOnBind = true
                        holder.empty()
                    } else if (it == PAYLOADS_STATE_FAILED) {
                        superOnBind = true
                        holder.fail()
                    } else if (it == PAYLOADS_STATE_LOAD_MORE_SUCCEED_HAS_MORE) {
                        superOnBind = true
                        holder.loadMoreCompleted(true)
                    } else if (it == PAYLOADS_STATE_LOAD_MORE_SUCCEED_HAS_NOT_MORE) {
                        superOnBind = true
                        holder.loadMoreCompleted(false)
                    } else if (it == PAYLOADS_STATE_LOAD_MORE_FAILED) {
                        superOnBind = true
                        holder.loadMoreCompleted()
                    }
                } else if (it is List<*>) {
                    try {
                        holder.add(it as MutableList<MoodScriptDetailEntityV2>)
                    } catch (e: Exception) {
                    }
                }
            }
            if (!superOnBind) {
                super.onBindViewHolder(holder, position, payloads)
            }
        }

    }

    override fun onBindViewHolder(holder: MoodSingListAdapterHolder, position: Int) {
        // With no categories set, nothing is bound; an out-of-range position is caught, which
        // leaves the holder showing what it had.
        this.category?.let {
            try {
                val v = it[position]
                // hasRefreshData decides whether the page shows loading or its scripts; the
                // holder's onBind gives the full choice.
                holder.onBind(v.hasRefreshData(), v.getScripts(), position)
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Replaces the whole category list, so every page, and the page count, is refreshed.
     */
    fun setCloseScript(currentItem: Int, scripts: ArrayList<MoodScriptCategoryEntityV2>?) {
        category = scripts
        notifyDataSetChanged()
    }

    /**
     * Clears the page's stored scripts, then sends code 1 so the holder switches straight to its
     * empty state.
     */
    fun notifyPositionEmpty(position: Int) {
        val v = this.category?.get(position)
        v.let { v?.refreshScripts(null) }
        notifyItemChanged(position, PAYLOADS_STATE_EMPTY)
    }

    fun notifyPositionFailed(position: Int) {
        notifyItemChanged(position, PAYLOADS_STATE_FAILED)
    }

    fun notifyPositionLoadMoreFailed(position: Int) {
        notifyItemChanged(position, PAYLOADS_STATE_LOAD_MORE_FAILED)
    }

    /**
     * A null or empty result means nothing more can load, so code 4 is sent; otherwise the new
     * scripts go out as a list payload followed by code 3.
     */
    fun notifyPositionLoadMoreSucceed(position: Int, categories: MutableList<MoodScriptDetailEntityV2>?) {
        if (categories.isNullOrEmpty()) {
            notifyItemChanged(position, PAYLOADS_STATE_LOAD_MORE_SUCCEED_HAS_NOT_MORE)
        } else {
            notifyItemChanged(position, categories)
            notifyItemChanged(position, PAYLOADS_STATE_LOAD_MORE_SUCCEED_HAS_MORE)
        }
    }

    /**
     * Stores fresh scripts for the page at currentItem and fully rebinds it, so the holder's
     * onBind replaces its inner list. Null or empty input, or an index the list lacks, changes
     * nothing.
     */
    fun onRefreshCloseScriptItem(currentItem: Int, scripts: MutableList<MoodScriptDetailEntityV2>?) {
        if (!scripts.isNullOrEmpty()) {
            try {
                val v = this.category?.get(currentItem);
                v.let { v?.refreshScripts(scripts) }
                notifyItemChanged(currentItem)
            } catch (e: Exception) {
            }

        }

    }


}
