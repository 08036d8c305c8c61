/*
 * Top-of-list hint row encouraging a VIP purchase. After the base bind, it rebuilds the hint from
 * a string resource and underlines the full text. The chat message only reaches the base class, so
 * the hint wording is the same for every message. Delete and copy are both refused.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

class FamilyChatTopBuyVipHintHolder(
    itemView: View,
    yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
    callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    private val familyChatTopBuyVipHintHolder_tv_topBuyVipHintText: BaseTextView =
        itemView.findViewById(R.id.familyChatTopBuyVipHintHolder_tv_topBuyVipHintText)

    override fun getMsgContent(): View? {
        return null
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        familyChatTopBuyVipHintHolder_tv_topBuyVipHintText.let {
            // A new builder is made from the resource string on every bind, so spans from an
            // earlier bind are never stacked onto the text.
            val spannableStringBuilder =
                SpannableStringBuilder(it.resources.getString(R.string.chat_top_buy_vip_hint))
            // The span runs from 0 to the builder's length, so a 20-character hint is underlined
            // over indexes 0 to 20. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
            // from being underlined.
            spannableStringBuilder.setSpan(
                UnderlineSpan(),
                0,
                spannableStringBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            familyChatTopBuyVipHintHolder_tv_topBuyVipHintText.text = spannableStringBuilder

        }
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
