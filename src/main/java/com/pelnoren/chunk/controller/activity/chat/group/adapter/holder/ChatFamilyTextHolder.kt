/*
 * Puts a group text message into a chat bubble. It picks a mention colour and a forced font colour
 * from the message's effect id, then colours each @-mention range unless the bubble is the user's
 * own. After that the base class finishes binding. playAtHighlightAnimation fades a background
 * view in and out through an animator kept in a field. onBind cancels that animator and hides the
 * background, so a recycled holder does not carry on the previous row's highlight.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage
import com.pelnoren.chunk.app.widget.ChatBubbleView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

class ChatFamilyTextHolder(
        itemView: View,
        yourself: Boolean,
        click: View.OnClickListener,
        longClick: View.OnLongClickListener,
        callback: ChatFamilyGroupCallback
) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    private val chatFamilyTextHolder_MsgContent: ChatBubbleView = itemView.findViewById(R.id.chatFamilyTextHolder_MsgContent)
    private val chatFamily_itemBg: View = itemView.findViewById(R.id.chatFamily_itemBg)
    private var objectAnimatorAlpha: ObjectAnimator? = null

    init {
        // Link clicks and highlighting are set once per holder, not per bind.
        with(chatFamilyTextHolder_MsgContent.getContextView()) {
            setFontHighlight(true)
            setLinkClickable(true)
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * The colour is resolved on first use and reused for later binds.
     */
    private val color_71f2f2 by lazy { ContextCompat.getColor(itemView.context, R.color.color_71f2f2) }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        // A message that is not text returns here, so the base onBind is skipped too.
        val message = chatMessage as? GroupChatTextMessage ?: return
        // The default mention colour is used unless the effect id is a non-zero integer and
        // isOptimizeSateToHideRes is false.
        var colorRes = R.color.color_4a70ff
        // "5" passes; "0", "abc" or null fall through to no forced colour.
        if (message.chatEffectId?.toIntOrNull()?.run { this != 0 } == true) {
            if (!isOptimizeSateToHideRes) {
                colorRes = R.color.color_71f2f2
                chatFamilyTextHolder_MsgContent.contextView.setForceFontColor(true, color_71f2f2)
            } else {
                chatFamilyTextHolder_MsgContent.contextView.setForceFontColor(false, 0)
            }
        } else {
            chatFamilyTextHolder_MsgContent.contextView.setForceFontColor(false, 0)
        }
        val atUserEntity = message.atUserEntity
        // Cancelling a running animator calls onAnimationEnd, which hides the background, before
        // its listeners are dropped.
        objectAnimatorAlpha?.let {
            it.cancel()
            it.removeAllListeners()
        }
        chatFamily_itemBg.visibility = View.GONE
        // Each @-mention is coloured from its start to end index; a range outside the text throws,
        // and then the plain message text is shown without mention colours.
        if (atUserEntity != null && atUserEntity.isNotEmpty()) {
            val text = SpannableStringBuilder(message.text)
            try {
                for (user in atUserEntity) {
                    // Own messages add no spans, so the builder is shown with the text unchanged.
                    if (!yourself) text.setSpan(ForegroundColorSpan(ContextCompat.getColor(chatFamilyTextHolder_MsgContent.context, colorRes)), user.startIndex, user.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                chatFamilyTextHolder_MsgContent.contextView.text = text
            } catch (e: IndexOutOfBoundsException) {
                chatFamilyTextHolder_MsgContent.contextView.text = message.text
            }
        } else {
            chatFamilyTextHolder_MsgContent.contextView.text = message.text
        }
        // Base binding runs last, after the text and colours are set.
        super.onBind(message, preMessage)
    }

    override fun getMsgContent(): View? {
        return chatFamilyTextHolder_MsgContent
    }

    override fun hasCopyItem(): Boolean {
        return true
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }

    /**
     * 播放@消息的背景高亮动画
     */
    fun playAtHighlightAnimation() {
        chatFamily_itemBg.setBackgroundResource(R.color.color_ffe9e5)
        // The alpha steps 0, 1, 0.6, 1, 0.6, 0 over 1800 ms, which gives two dim pulses before
        // fading out.
        objectAnimatorAlpha = ObjectAnimator.ofFloat(chatFamily_itemBg, "alpha", 0f, 1f, 0.6f, 1f, 0.6f, 0f)?.apply {
            duration = 1800
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // The background shows only while the animation runs and is hidden again at
                    // its end.
                    chatFamily_itemBg.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    chatFamily_itemBg.visibility = View.GONE
                }
            })
        }
        // The animator is kept in the field so the next onBind can cancel it.
        objectAnimatorAlpha?.start()
    }
}
