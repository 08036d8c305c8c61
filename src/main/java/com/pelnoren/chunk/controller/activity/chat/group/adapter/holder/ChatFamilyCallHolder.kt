/*
 * Binds a call IM message row, on top of the shared ChatFamilyHolder binding. It fills an
 * HTML-formatted, pluralized call count and an active-score line. For messages from others it
 * wires the one-tap call view to the shared click listener, with the message as its tag. Its menu
 * offers delete but no copy, and it exposes no content view.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.content.res.Resources
import android.view.View
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallMessage
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

// 打Call IM消息
class ChatFamilyCallHolder(itemView: View, yourself: Boolean, click: View.OnClickListener, longClick: View.OnLongClickListener, callback: ChatFamilyGroupCallback) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {

    private val chatFamilyCall_timNumber: BaseTextView
    private val chatFamilyCall_activeScore: BaseTextView
    private val chatFamilyCallHolder_clap: View?//一键打Call

    init {
        chatFamilyCall_timNumber = itemView.findViewById(R.id.chatFamilyCall_timeNumber)
        chatFamilyCall_activeScore = itemView.findViewById(R.id.chatFamilyCall_activeScore)
        chatFamilyCallHolder_clap = itemView.findViewById(R.id.chatFamilyCallHolder_clap)
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        // Messages of any other type keep only the base binding.
        val callMessage = if (chatMessage is FamilyChatCallMessage) chatMessage else null
        if (callMessage == null) return

        val resources: Resources = chatFamilyCall_timNumber.resources
        val callTimes: Int = callMessage.userCallTimes
        // callTimes is passed twice: once to pick the plural form, for example the single form for
        // 1, and once as the format argument.
        chatFamilyCall_timNumber.text = CommonUtils.fromHtml(resources.getQuantityString(R.plurals.family_call_time_number, callTimes, callTimes))
        chatFamilyCall_activeScore.text = resources.getString(R.string.family_call_count_tips, callMessage.activeScore)
        // When yourself is true, nothing here sets or clears the clap view's listener or tag.
        if (!yourself) {
            chatFamilyCallHolder_clap?.let {
                it.setOnClickListener(click)
                // The tag carries this message to the shared click listener.
                it.tag = callMessage
            }
        }
    }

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
