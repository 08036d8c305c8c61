/*
 * Shows a shared-artwork message as a title and content pair of text views. The views are filled
 * only when the bound message is a GroupChatShareArtWorkMessage. The image options builder passed
 * in is kept as a public property. Rows can be deleted but not copied.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareArtWorkMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

class GroupChatShareArtworkHolder(
    itemView: View,
    yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
    options: DisplayImageOptions.Builder,
    callback: ChatFamilyGroupCallback
) :
    ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    private val tvTitle: BaseTextView
    private val tvContent: BaseTextView
    val options: DisplayImageOptions.Builder
    override fun getMsgContent(): View? {
        return null
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        // Only GroupChatShareArtWorkMessage fills the two text views; any other type gets only the
        // base bind.
        if (chatMessage is GroupChatShareArtWorkMessage) {
            tvTitle.setText(chatMessage.shareTitle)
            tvContent.setText(chatMessage.shareContent)
        }
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }

    /**
     * 限制不能复制
     */
    override fun hasCopyItem(): Boolean {
        return false
    }

    /**
     * Although this block sits after the methods, Kotlin runs it during construction, so tvTitle
     * and tvContent are assigned before any onBind call.
     */
    init {
        this.options = options
        tvTitle = itemView.findViewById(R.id.tvTitle)
        tvContent = itemView.findViewById(R.id.tvContent)
    }
}
