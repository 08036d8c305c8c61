/*
 * Holds one hot question row. The tag and click listener go on the inner question layout rather
 * than the whole item view, so only taps on that layout reach the listener. bind keeps the
 * question and shows its text as LangManager resolves it.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

/**
 * AI Chat list item questions
 */
class AIChatHotQuestionHolder(itemView: View, clickListener: View.OnClickListener) : AbsAIChatDetailHolder(itemView) {
    /**
     * bind writes this, and a listener can reach it through the layout's tag, which points to this
     * holder.
     */
    internal var mHolderReferenceQuestion: MultiLanguageString? = null

    private val aiChatDetailHolder_ll_hotQuestion: LinearLayout = itemView.findViewById(R.id.aiChatDetailHolder_ll_hotQuestion)
    private val aiChatDetailHolder_tv_hotQuestion: TextView = itemView.findViewById(R.id.aiChatDetailHolder_tv_hotQuestion)

    init {
        aiChatDetailHolder_ll_hotQuestion.tag = this
        aiChatDetailHolder_ll_hotQuestion.setOnClickListener(clickListener)
    }

    internal fun bind(position: Int, question: MultiLanguageString?) {
        if (question != null) {
            mHolderReferenceQuestion = question

            aiChatDetailHolder_tv_hotQuestion.text = LangManager.instance().findValidText(question)
        }
    }
}
