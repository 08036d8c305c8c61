/*
 * Shows a message's text content in a RecyclerView row, and opens tapped links through WebIntent.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.text.method.LinkMovementMethod
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.party.R

class ChatHolderSystemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The styling and the link listener are applied in the apply block when the field is
     * initialised, so they run once per holder, not once per bind.
     */
    private val guessChatHolder_systemText: BaseEmojiTextView = itemView.findViewById<BaseEmojiTextView>(R.id.guessChatHolder_systemText).apply {
        this.setFontHighlight(true)
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setOnLinkClickListener { data -> WebIntent.Builder(this.context).setData(data).build().show() }
    }

    fun onBind(memberChatMessage: MemberChatMessage) {
        guessChatHolder_systemText.text = memberChatMessage.textContent
    }
}
