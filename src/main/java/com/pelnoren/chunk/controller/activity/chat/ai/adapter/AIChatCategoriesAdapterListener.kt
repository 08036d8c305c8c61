/*
 * Callback through which the categories adapter reports a tapped category to its owner.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity

interface AIChatCategoriesAdapterListener {
    /**
     * Item is clicked
     */
    fun onAIChatCategoryClicked(category: AIChatCategoryEntity)
}
