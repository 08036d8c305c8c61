/*
 * Shows a message's text in a bubble in a RecyclerView row. The styling and link handling are set
 * once in init, so onBind only replaces the text each time the holder is reused.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.party.R

class ChatHolderRobotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvMessage: BaseEmojiTextView = itemView.findViewById(R.id.tvMessage)

    init {

        LoadNinePatchImageUtil.loadResNinePatch(tvMessage.context, tvMessage, R.drawable.songquiz_bubble_hint, false)
        tvMessage.gravity = Gravity.CENTER_VERTICAL
        tvMessage.setFontHighlight(true)
        // LinkMovementMethod makes links in the text respond to taps. The listener below then
        // opens the tapped link's data through WebIntent.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
        tvMessage.setOnLinkClickListener { data -> WebIntent.Builder(tvMessage.context).setData(data).build().show() }
    }

    fun onBind(memberChatMessage: MemberChatMessage) {
        tvMessage.text = memberChatMessage.textContent
    }
}
