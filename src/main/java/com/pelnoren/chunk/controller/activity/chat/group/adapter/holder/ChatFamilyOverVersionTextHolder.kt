/*
 * Shows a fixed notice in place of a message that this client cannot display. Whatever the message
 * holds, onBind writes the same string resource into the emoji text view after the shared base
 * binding. The row can be deleted but not copied.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

/**
 *  聊天区 版本过高消息
 */
class ChatFamilyOverVersionTextHolder(itemView: View
                                      ,yourself: Boolean //判断是否是自己
                                      ,click: View.OnClickListener
                                      ,longClick: View.OnLongClickListener
                                      ,callback: ChatFamilyGroupCallback
                                      ) : ChatFamilyHolder(itemView,yourself, click, longClick,callback) {
    override fun getMsgContent(): View? {
        return null
    }



    private val chatFamilyTextHolder_MsgContent: BaseEmojiTextView = itemView.findViewById(R.id.chatFamilyTextHolder_MsgContent     )

    /**
     * Highlighting and clickable links are set once, when the holder is created, because they do
     * not depend on the bound message.
     */
    init {
        chatFamilyTextHolder_MsgContent.setFontHighlight(true)
        chatFamilyTextHolder_MsgContent.setLinkClickable(true)
    }

    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        // The message's own content is never read, so every over-version row shows identical text.
        chatFamilyTextHolder_MsgContent.setText(chatFamilyTextHolder_MsgContent.resources.getString(R.string.text_format_private_chat_room_over_version))
    }

}
