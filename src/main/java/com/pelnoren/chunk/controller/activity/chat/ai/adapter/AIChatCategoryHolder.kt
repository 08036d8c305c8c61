/*
 * Holds one category row and tags its item view with itself so the adapter's shared click listener
 * can find it. bind loads the icon through ImageLoader, sets the name text that LangManager
 * resolves, and keeps the category for clicks.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity
import com.pelnoren.party.R

/**
 * AI Chat list item categories
 */
class AIChatCategoryHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
    /**
     * Only bind sets this, and the adapter's click listener reads it to learn which category was
     * tapped.
     */
    internal var mHolderReferenceCategory: AIChatCategoryEntity? = null
        private set

    private val aiChatCategoryHolder_iv_icon: ImageView = itemView.findViewById(R.id.aiChatCategoryHolder_iv_icon)
    private val aiChatCategoryHolder_tv_name: TextView = itemView.findViewById(R.id.aiChatCategoryHolder_tv_name)

    init {
        itemView.tag = this
        itemView.setOnClickListener(clickListener)
    }

    internal fun bind(position: Int, category: AIChatCategoryEntity?) {
        // A null category changes nothing, so the row keeps any earlier category and views.
        if (category != null) {
            mHolderReferenceCategory = category

            ImageLoader.ins().displayImage(category.icon, aiChatCategoryHolder_iv_icon)

            aiChatCategoryHolder_tv_name.text = LangManager.instance().findValidText(category.name)
        }
    }
}
