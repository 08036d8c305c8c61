/*
 * Shows a group notice row by binding a fixed HTML string resource as the message text and
 * choosing a font color from the message's effect id. The notice text is parsed once per holder
 * when it is built, so every bind reuses the same Spanned value. Link handling is turned on once
 * in init. The base holder's onBind runs after this holder has set its own views. The row can be
 * deleted but not copied.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatNoticeMessage
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

class ChatGroupNoticeHolder(
    itemView: View,
    yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
    callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {

    private val chatFamilyTextHolder_MsgContent =
        itemView.findViewById<BaseEmojiTextView>(R.id.chatFamilyTextHolder_MsgContent)
    private val chatFamily_itemBg = itemView.findViewById<View>(R.id.chatFamily_itemBg)
    /**
     * Resolved lazily from the item view's context, so the lookup happens only the first time
     * onBind takes the branch that needs it.
     */
    private val color_71f2f2 by lazy {
        ContextCompat.getColor(
            itemView.context,
            R.color.color_71f2f2
        )
    }
    private val yc_main by lazy {
        ContextCompat.getColor(
            itemView.context,
            R.color.yc_main
        )
    }

    /**
     * Built during construction, not on each bind, so a change to the HTML resource only shows in
     * holders created afterwards; the value may be null.
     */
    private val noticeMsg: Spanned? = CommonUtils.fromHtml(
        chatFamilyTextHolder_MsgContent.context,
        R.string.group_notice_chat_detail_msg
    )

    /**
     * Returning null tells the base class this holder has no separate content view.
     */
    override fun getMsgContent(): View? {
        return null
    }

    init {
        chatFamilyTextHolder_MsgContent.setFontHighlight(true)
        chatFamilyTextHolder_MsgContent.setLinkClickable(true)
        // LinkMovementMethod lets clickable spans in the notice text react to taps; without it,
        // links would display but not respond.
        chatFamilyTextHolder_MsgContent.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        // Any message that is not a GroupChatNoticeMessage makes onBind return here, so neither
        // the text nor the base bind runs for it.
        val message = if (chatMessage is GroupChatNoticeMessage) chatMessage else null ?: return

        /****聊天特效处理******/
        if (message.chatEffectId?.toIntOrNull() != null && message.chatEffectId?.toIntOrNull() != 0 && !isOptimizeSateToHideRes) {
            // The forced color applies only when chatEffectId parses to a non-zero integer, such
            // as "3", and isOptimizeSateToHideRes is false; "0", "abc" and null fall through to
            // the else branch.
            chatFamilyTextHolder_MsgContent.setForceFontColor(true, color_71f2f2)
        } else {
            // The forced color is switched off explicitly because holders are reused, and a
            // colored row must not carry its color into a plain notice.
            chatFamilyTextHolder_MsgContent.setForceFontColor(false, yc_main)
        }

        chatFamily_itemBg.visibility = View.GONE
        chatFamilyTextHolder_MsgContent.text = noticeMsg
        // The base bind receives the already narrowed notice message, after this holder's text and
        // background are set.
        super.onBind(message, preMessage)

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


}
