/*
 * Callbacks from AIChatCategoryDialog: a non-blank send with its category, and view teardown.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.dialog

import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity

interface AIChatCategoryDialogListener {

    fun onSendClicked(dialog: AIChatCategoryDialog, category: AIChatCategoryEntity, text: String)

    fun onDismiss(dialog: AIChatCategoryDialog)

}
