/*
 * A row holder for image-text messages in the family group chat. It adds no views or binding of
 * its own and relies on ChatFamilyHolder's binding. It returns no message content view and offers
 * delete but not copy.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View

import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback

/**
 *  聊天区 图文
 */
class ChatFamilyImageTextHolder(itemView: View
                                ,yourself: Boolean //判断是否是自己
                                ,click: View.OnClickListener
                                ,longClick: View.OnLongClickListener
                                ,callback: ChatFamilyGroupCallback
): ChatFamilyHolder(itemView,yourself, click, longClick,callback) {
    override fun getMsgContent(): View? {
        return null
    }


    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }
}
