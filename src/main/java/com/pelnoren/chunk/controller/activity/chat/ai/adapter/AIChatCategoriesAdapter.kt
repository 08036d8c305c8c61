/*
 * Shows an array of AI chat categories in a RecyclerView. refresh swaps the array and reports
 * which rows changed. Every holder gets the same click listener, which finds the holder through
 * the view tag and passes its bound category to listener.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity
import com.pelnoren.party.R

/**
 * Ai chat list categories
 */
class AIChatCategoriesAdapter : RecyclerView.Adapter<AIChatCategoryHolder>() {
    /**
     * A null array means no rows, and getItemCount and getItem both treat it as empty.
     */
    private var mCategories: Array<AIChatCategoryEntity>? = null

    var listener: AIChatCategoriesAdapterListener? = null

    // item click
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        // Clicks are ignored when the view's tag is not an AIChatCategoryHolder or when that
        // holder has not bound a category yet.
        override fun onBaseClick(v: View?) {
            val holder = v?.tag
            if (holder is AIChatCategoryHolder) {
                val category = holder.mHolderReferenceCategory
                if (category != null) {
                    listener?.onAIChatCategoryClicked(category)
                }
            }
        }
    }

    /**
     * refresh items
     */
    fun refresh(categories: Array<AIChatCategoryEntity>?) {
        // The count is read before and after the swap so the notifications describe the
        // difference. Going from 5 to 3 categories removes positions 3 and 4 and rebinds 0 to 2,
        // while going from 3 to 5 rebinds 0 to 2 and inserts 3 and 4.
        val preItemCount = itemCount
        mCategories = categories
        val curItemCount = itemCount
        if (preItemCount > curItemCount) {
            val removedCount = preItemCount - curItemCount
            notifyItemRangeRemoved(curItemCount, removedCount)
            notifyItemRangeChanged(0, curItemCount)
        } else if (preItemCount < curItemCount) {
            val insertCount = curItemCount - preItemCount
            notifyItemRangeChanged(0, preItemCount)
            notifyItemRangeInserted(preItemCount, insertCount)
        } else {
            notifyItemRangeChanged(0, curItemCount)
        }
    }

    /**
     * get item
     */
    fun getItem(position: Int): AIChatCategoryEntity? {
        // Both a position outside the array and a null array give null.
        return mCategories?.getOrNull(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AIChatCategoryHolder {
        val rootView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_chat_category, parent, false)
        return AIChatCategoryHolder(rootView, mClickListener)
    }

    override fun onBindViewHolder(holder: AIChatCategoryHolder, position: Int) {
        holder.bind(position, getItem(position))
    }

    override fun getItemCount(): Int {
        return mCategories?.size ?: 0
    }
}
