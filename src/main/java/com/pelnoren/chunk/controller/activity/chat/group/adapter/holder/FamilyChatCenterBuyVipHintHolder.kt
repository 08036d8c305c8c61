/*
 * Placeholder row for a VIP purchase hint in the middle of the chat list. It adds no binding of
 * its own, exposes no content view, and refuses both delete and copy, so all other behavior comes
 * from ChatFamilyHolder.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback

class FamilyChatCenterBuyVipHintHolder(
    itemView: View,
    yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
    callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    override fun getMsgContent(): View? {
        return null
    }


    /**
     * 限制不能删除
     */
    override fun hasDeleteItem(): Boolean {
        return false
    }

    /**
     * 限制不能复制
     */
    override fun hasCopyItem(): Boolean {
        return false
    }
}
