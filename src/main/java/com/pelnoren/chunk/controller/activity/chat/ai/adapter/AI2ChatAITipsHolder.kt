/*
 * Row holder for a tips entry in the AI chat list; bind fills its emoji text view with a fixed
 * string resource rather than with content from the message.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import com.pelnoren.chunk.app.im.message.ai.AIChatTextTipsMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.party.R

class AI2ChatAITipsHolder(itemView: View, aiCharacter: Int) : AbsAI2ChatDetailHolder(itemView, aiCharacter) {

    private val aI2ChatDetailAdapter_tipsText: BaseEmojiTextView = itemView.findViewById(R.id.aI2ChatDetailAdapter_tipsText)

    internal fun bind(message: AbsAIChatMessage?) {
        // Any other message type, or null, leaves the text unchanged.
        if (message is AIChatTextTipsMessage) {
            aI2ChatDetailAdapter_tipsText.text = aI2ChatDetailAdapter_tipsText.resources.getString(R.string.ai_chat_tips_txt)
        }
    }
}
