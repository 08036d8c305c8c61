/*
 * Shows one page per NotationCategoryEntity in a RecyclerView, and each page is bound by
 * MoodElasticListAdapterHolder. For each page the adapter passes the category's entries and its
 * hasRefreshData() flag. A single click listener is shared by every holder and its nested rows. It
 * routes collect and open clicks by view id to MoodElasticListCallback, using the NotationEntity
 * stored in the clicked view's tag. setCloseScript swaps in the whole category list, and
 * onRefreshCloseScriptItem refreshes one page in place.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.mood.page.imp.elastic.MoodElasticListCallback
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity
import com.pelnoren.party.R

class MoodElasticListAdapter(var context: Context, private val mMoodElasticListCallback: MoodElasticListCallback) : RecyclerView.Adapter<MoodElasticListAdapterHolder>() {
    /**
     * Stays null until setCloseScript runs, and getItemCount reports 0 pages while it is null.
     */
    private var category: ArrayList<NotationCategoryEntity>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoodElasticListAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.part_mood_elastic_material_component_content, parent, false)
        // mOnBaseClickListener is declared below but is initialized during construction, so it is
        // already set when RecyclerView first asks for a holder.
        return MoodElasticListAdapterHolder(view, context, mMoodElasticListCallback, mOnBaseClickListener)
    }

    override fun getItemCount(): Int {
        return try {
            category?.size ?: 0
        } catch (e: Exception) {
            0
        }

    }

    override fun onBindViewHolder(holder: MoodElasticListAdapterHolder, position: Int) {
        try {
            // A null category leaves the holder unbound. An out-of-range position throws inside
            // the try, the exception is swallowed, and the holder is also left unbound.
            category?.get(position)?.run {
                holder.onBind(position, hasRefreshData(), notationEntities)
            }
        } catch (e: Exception) {
        }

    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.run {
                // The tags are set by MoodElasticNotationAdapterHolder.onBind. Other view ids, or
                // tags that are not a NotationEntity, are ignored.
                when (id) {
                    R.id.mood_iv_elastic_collect -> {
                        (tag as? NotationEntity)?.run {
                            mMoodElasticListCallback.onRequestScenarioCollectOperation(this)
                        }
                    }
                    R.id.open_elastic_view -> {
                        (tag as? NotationEntity)?.run {
                            mMoodElasticListCallback.openActivity(this)
                        }
                    }
                }
            }
        }
    }


    /**
     * Replaces the whole category list, so every page, and the page count, is refreshed.
     */
    fun setCloseScript(currentItem: Int, scripts: ArrayList<NotationCategoryEntity>?) {
        this.category = scripts
        notifyDataSetChanged()
    }

    fun onRefreshCloseScriptItem(currentItem: Int, scripts: ArrayList<NotationEntity>?) {
        // A null or empty list changes nothing, so the page is neither refreshed nor rebound.
        if (scripts != null && scripts.size != 0) {
            try {
                category?.get(currentItem)?.run {
                    refreshScripts(scripts)
                }
                // Rebinding the page makes the holder's onBind read the category's
                // notationEntities and hasRefreshData() again after refreshScripts.
                notifyItemChanged(currentItem, false)
            } catch (e: Exception) {
            }

        }
    }


}
