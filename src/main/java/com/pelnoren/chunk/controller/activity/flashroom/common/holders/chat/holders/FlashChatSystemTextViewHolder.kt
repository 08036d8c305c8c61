/*
 * Shows a system text line in a chat row; the text view is configured once in init and onBind only
 * replaces its text.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.holders

import android.text.method.LinkMovementMethod
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.party.R

class FlashChatSystemTextViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    val chatHolder_systemText: BaseEmojiTextView = itemView.findViewById(R.id.chatHolder_systemText)

    init {
        with(chatHolder_systemText) {
            setFontHighlight(true)
            // LinkMovementMethod lets link spans receive taps, and each tapped link is opened
            // through WebIntent with the link as its data.
            movementMethod = LinkMovementMethod.getInstance()
            setOnLinkClickListener {
                WebIntent.Builder(chatHolder_systemText.context).setData(it).build().show()
            }
        }
    }

    fun onBind(memberChatMessage: MemberChatMessage) {
        chatHolder_systemText.text = memberChatMessage.textContent
    }
}
