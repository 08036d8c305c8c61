/*
 * Binds a plain AI text reply row with the reply text, the avatar and a copy button. The copy
 * button and the text carry this holder as their tag and go to the shared click and long-click
 * listeners, which can reach the message that bind keeps in mHolderReferenceMessage.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

internal class AIChatAITextContentHolder(itemView: View, clickListener: View.OnClickListener, longClickListener: View.OnLongClickListener) : AbsAIChatDetailHolder(itemView) {

    private val aiChatDetailHolder_iv_avatar: ImageView = itemView.findViewById(R.id.aiChatDetailHolder_iv_avatar)
    private val aiChatDetailHolder_tv_content: TextView = itemView.findViewById(R.id.aiChatDetailHolder_tv_content)
    private val aiChatDetailHolder_iv_copy: ImageView = itemView.findViewById(R.id.aiChatDetailHolder_iv_copy)

    init {
        aiChatDetailHolder_iv_copy.tag = this@AIChatAITextContentHolder
        aiChatDetailHolder_iv_copy.setOnClickListener(clickListener)
        aiChatDetailHolder_tv_content.tag = this@AIChatAITextContentHolder
        aiChatDetailHolder_tv_content.setOnLongClickListener(longClickListener)
    }

    internal var mHolderReferenceMessage: AbsAIChatMessage? = null

    /**
     * Only an AIChatTextMessage updates the row; any other type, including null, leaves the text,
     * avatar and stored message from the previous binding.
     */
    internal fun bind(position: Int, message: AbsAIChatMessage?, user: BaseUserEntity?, options: DisplayImageOptions) {
        if (message is AIChatTextMessage) {
            mHolderReferenceMessage = message
            aiChatDetailHolder_tv_content.text = message.text
            ImageLoader.ins()
                .displayImage(user?.portrait, aiChatDetailHolder_iv_avatar, options)
        }
    }

}
