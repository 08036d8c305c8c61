/*
 * Binds one AI reply row in a chat list: the reply text, the avatar, and a footer of refresh,
 * like, dislike and modification-reply controls whose visibility depends on the message's state.
 * The init block routes the footer controls and the avatar to one shared click listener, and the
 * text to a long-click listener; each view except the avatar carries this holder as its tag. bind
 * picks one of three states: footer hidden, a waiting view while loading, or a footer governed by
 * change counts and a 24-hour window. The like and dislike animations lock the opposite button,
 * play, then hide both buttons and report a message from mHolderReferenceMessage to the adapter
 * listener.
 */
package com.pelnoren.chunk.controller.activity.chat.ai.adapter

import android.animation.Animator
import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.ai.AIChatTextGreetingsMessage
import com.pelnoren.chunk.app.im.message.ai.AIChatVersionUpgradeMessage
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimatorListenerAdapter
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailAdapterListener
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

internal class AIChat2AITextContentHolder(
    itemView: View,
    clickListener: View.OnClickListener,
    longClickListener: View.OnLongClickListener,
    aiCharacter: Int
) : AbsAI2ChatDetailHolder(itemView, aiCharacter) {

    private val aiChatDetailHolder_iv_avatar: ImageView = itemView.findViewById(R.id.aiChatDetailHolder_iv_avatar)
    private val aiChatDetailHolder_tv_content: BaseEmojiTextView = itemView.findViewById(R.id.aiChatDetailHolder_tv_content)
    private val aiChatDetailHolder_iv_refresh: ImageView = itemView.findViewById(R.id.aiChatDetailHolder_iv_refresh)
    private val aiChatDetailHolder_iv_like: LottieAnimationView = itemView.findViewById(R.id.aiChatDetailHolder_iv_like)
    private val aiChatDetailHolder_iv_dislike: LottieAnimationView = itemView.findViewById(R.id.aiChatDetailHolder_iv_dislike)
    private val aiChatDetailHolder_tv_modificationReply: BaseTextView = itemView.findViewById(R.id.aiChatDetailHolder_tv_modificationReply)
    private val aiChatDetailHolder_aicwv_message: View = itemView.findViewById(R.id.aiChatDetailHolder_aicwv_message)
    private val aiChatDetailHolder_aicwv_waiting: View = itemView.findViewById(R.id.aiChatDetailHolder_aicwv_waiting)
    private val aiChatDetailHolder_s_space: View = itemView.findViewById(R.id.aiChatDetailHolder_s_space)

    init {
        aiChatDetailHolder_iv_refresh.tag = this@AIChat2AITextContentHolder
        aiChatDetailHolder_iv_refresh.setOnClickListener(clickListener)
        aiChatDetailHolder_iv_like.tag = this@AIChat2AITextContentHolder
        aiChatDetailHolder_iv_like.setOnClickListener(clickListener)
        aiChatDetailHolder_iv_dislike.tag = this@AIChat2AITextContentHolder
        aiChatDetailHolder_iv_dislike.setOnClickListener(clickListener)
        aiChatDetailHolder_iv_avatar.setOnClickListener(clickListener)
        aiChatDetailHolder_tv_modificationReply.tag = this@AIChat2AITextContentHolder
        aiChatDetailHolder_tv_modificationReply.setOnClickListener(clickListener)

        // Links in the reply are neither clickable nor underlined and font highlight is off; the
        // text view's only gesture is the long press handled by the shared listener.
        aiChatDetailHolder_tv_content.setFontHighlight(false)
        aiChatDetailHolder_tv_content.setLinkClickable(false)
        aiChatDetailHolder_tv_content.setLinkHasUnderline(false)
        aiChatDetailHolder_tv_content.tag = this@AIChat2AITextContentHolder
        aiChatDetailHolder_tv_content.setOnLongClickListener(longClickListener)
    }

    /**
     * Set only when a text message is bound; the like animation callback reads it later and the
     * dislike animation reads it when it starts, to report the message.
     */
    internal var mHolderReferenceMessage: AbsAIChatMessage? = null

    internal fun bind(
        position: Int,
        message: AbsAIChatMessage?,
        user: BaseUserEntity?,
        options: DisplayImageOptions
    ) {
        // Only BaseAiChatTextMessage and AIChatVersionUpgradeMessage change the views; any other
        // type, including null, leaves the row as it was last bound.
        if (message is BaseAiChatTextMessage) {

            mHolderReferenceMessage = message
            val ai2MessageEntity = message.info

            // Local messages (localMessage == 1), messages where hasChange() is true, and
            // greetings show only text; refresh becomes INVISIBLE rather than GONE, so it keeps
            // its space in the layout.
            if (ai2MessageEntity.localMessage == 1 || ai2MessageEntity.hasChange() || message is AIChatTextGreetingsMessage) {
                aiChatDetailHolder_aicwv_message.visibility = View.VISIBLE
                aiChatDetailHolder_aicwv_waiting.visibility = View.GONE
                aiChatDetailHolder_iv_refresh.visibility = View.INVISIBLE
                refreshModificationReplayVisibilityStatus(View.GONE)
                refreshLikeAndDislikeVisibilityStatus(View.GONE)
            } else {
                // While loading, onReplace swaps in the waiting view; the footer controls keep
                // whatever visibility the previous binding left them with.
                if (ai2MessageEntity.loading) {
                    onReplace()
                } else {
                    aiChatDetailHolder_aicwv_message.visibility = View.VISIBLE
                    aiChatDetailHolder_aicwv_waiting.visibility = View.GONE
                    // Character values 2, 3 and 4 each read their own config and fall back to 5
                    // when it is null; any other value uses 5.
                    val maxChangeCount: Int
                    when (mAICharacter) {
                        2 -> {
                            val aiConfig = BaseUserConfig.ins().aiXiaoPaConfig
                            maxChangeCount = aiConfig?.maxChangeCount ?: 5
                        }
                        3 -> {
                            val aiConfig = BaseUserConfig.ins().aiXiaoTiConfig
                            maxChangeCount = aiConfig?.maxChangeCount ?: 5
                        }
                        4 -> {
                            val aiConfig = BaseUserConfig.ins().aiCzxConfig
                            maxChangeCount = aiConfig?.maxChangeCount ?: 5
                        }
                        else -> {
                            maxChangeCount = 5
                        }
                    }
                    // The reply control appears once the message was disliked or at least one
                    // change was used; with max 5 and remainChangeCount 4 it shows, with 5 and no
                    // dislike it is GONE.
                    if (ai2MessageEntity.hasDislike() || ai2MessageEntity.remainChangeCount < maxChangeCount) {
                        refreshModificationReplayVisibilityStatus(View.VISIBLE)
                    } else {
                        refreshModificationReplayVisibilityStatus(View.GONE)
                    }
                    // Refresh needs changes left and a message no older than 86,400,000 ms by
                    // server time; a reply sent 25 hours ago gets INVISIBLE even with changes
                    // remaining.
                    if (ai2MessageEntity.remainChangeCount > 0 && TimeFormat.getServerTimeMillisByLocal() - message.sendTime <= 24 * 60 * 60 * 1000L) {
                        aiChatDetailHolder_iv_refresh.visibility = View.VISIBLE
                    } else {
                        aiChatDetailHolder_iv_refresh.visibility = View.INVISIBLE
                    }

                    if (ai2MessageEntity.hasLikeOrDislike()) {
                        this.refreshLikeAndDislikeVisibilityStatus(View.VISIBLE)
                        // A recycled row may still be mid-animation, so both animations stop and
                        // return to frame 0 before being shown.
                        aiChatDetailHolder_iv_like.cancelAnimation()
                        aiChatDetailHolder_iv_dislike.cancelAnimation()

                        // 重置进度
                        aiChatDetailHolder_iv_like.progress = 0.0.toFloat()
                        aiChatDetailHolder_iv_dislike.progress = 0.0.toFloat()
                    } else if (ai2MessageEntity.hasLike() || ai2MessageEntity.hasDislike()) {
                        // Reached only when hasLikeOrDislike() is false; if hasLike() and
                        // hasDislike() are false too, the buttons keep their previous visibility.
                        refreshLikeAndDislikeVisibilityStatus(View.GONE)
                    }

                    // 强制刷新布局
                    if (null != aiChatDetailHolder_tv_content.parent && aiChatDetailHolder_tv_content.parent.isLayoutRequested) {
                        // Posting defers the request until the parent's pending layout pass has
                        // run.
                        aiChatDetailHolder_tv_content.post { aiChatDetailHolder_tv_content.requestLayout() }
                    }
                }
            }

            // A null user passes a null portrait to ImageLoader.
            aiChatDetailHolder_tv_content.text = message.text
            ImageLoader.ins()
                .displayImage(user?.portrait, aiChatDetailHolder_iv_avatar, options)
        } else if (message is AIChatVersionUpgradeMessage) {
            // mHolderReferenceMessage is not set here, so it still holds whichever text message
            // was bound before.
            aiChatDetailHolder_tv_content.text = aiChatDetailHolder_tv_content.resources.getString(R.string.ai2_update_text)
            ImageLoader.ins()
                .displayImage(user?.portrait, aiChatDetailHolder_iv_avatar, options)
            refreshLikeAndDislikeVisibilityStatus(View.GONE)
            refreshModificationReplayVisibilityStatus(View.GONE)
            aiChatDetailHolder_iv_refresh.visibility = View.INVISIBLE
        }
    }

    /**
     * Leaves the footer controls and the text untouched; only the message and waiting views swap.
     */
    internal fun onReplace() {
        aiChatDetailHolder_aicwv_message.visibility = View.GONE
        aiChatDetailHolder_aicwv_waiting.visibility = View.VISIBLE
    }

    /**
     * Dislike stays disabled until this animation ends or is cancelled. Each call adds a fresh
     * listener, and removeAllAnimatorListeners on the like view later drops it together with any
     * other listener on that view.
     */
    internal fun playLikeAnimation(listener: AIChatDetailAdapterListener?) {
        aiChatDetailHolder_iv_dislike.isEnabled = false

        aiChatDetailHolder_iv_like.playAnimation()

        aiChatDetailHolder_iv_like.addAnimatorListener(object : LottieAnimatorListenerAdapter() {

            // Marks a cancelled run so the following onAnimationEnd skips the reset and the
            // report.
            private var hasCancelEnd = false

            override fun onAnimationCancel(animation: Animator) {
                this.hasCancelEnd = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // After a cancel, only dislike is re-enabled and the listener removed; no like is
                // reported and the buttons stay visible.
                if (hasCancelEnd) {
                    hasCancelEnd = false
                    aiChatDetailHolder_iv_dislike.isEnabled = true
                    aiChatDetailHolder_iv_like.removeAllAnimatorListeners()
                    return
                }
                aiChatDetailHolder_iv_like.progress = 0.0.toFloat()
                aiChatDetailHolder_iv_dislike.progress = 0.0.toFloat()
                refreshLikeAndDislikeVisibilityStatus(View.GONE)

                aiChatDetailHolder_iv_dislike.isEnabled = true

                // The message is read at end time, so a rebind during the animation reports the
                // newly bound message; a null sender means nothing is reported.
                mHolderReferenceMessage?.let { message ->
                    val sender = message.sender
                    if (sender != null) {
                        listener?.onUserLikeClicked(sender, message)
                    }
                }
                aiChatDetailHolder_iv_like.removeAllAnimatorListeners()
            }
        })
    }

    /**
     * Unlike the like path, the message is captured when the animation starts, and the listener
     * has no cancel check, so every onAnimationEnd reports the dislike when a sender exists.
     */
    internal fun playDislikeAnimation(listener: AIChatDetailAdapterListener?) {
        aiChatDetailHolder_iv_dislike.playAnimation()
        aiChatDetailHolder_iv_like.isEnabled = false
        val referenceMessage = mHolderReferenceMessage

        aiChatDetailHolder_iv_dislike.addAnimatorListener(object : LottieAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                aiChatDetailHolder_iv_like.progress = 0.0.toFloat()
                aiChatDetailHolder_iv_dislike.progress = 0.0.toFloat()
                aiChatDetailHolder_iv_like.isEnabled = true
                refreshLikeAndDislikeVisibilityStatus(View.GONE)
                referenceMessage?.let { message ->
                    val sender = message.sender
                    if (sender != null) {
                        listener?.onUserDislikeClicked(sender, message)
                    }
                }
                aiChatDetailHolder_iv_dislike.removeAllAnimatorListeners()
            }
        })
    }

    /**
     * Both buttons always receive the same value; the write and the spacer update happen only when
     * either differs, so repeated calls with one value cost nothing.
     */
    private fun refreshLikeAndDislikeVisibilityStatus(likeAndDislikeVisibility: Int) {
        if (aiChatDetailHolder_iv_like.visibility != likeAndDislikeVisibility || aiChatDetailHolder_iv_dislike.visibility != likeAndDislikeVisibility) {
            aiChatDetailHolder_iv_like.visibility = likeAndDislikeVisibility
            aiChatDetailHolder_iv_dislike.visibility = likeAndDislikeVisibility
            refreshSpaceVisibility()
        }
    }

    /**
     * Writes only on change, then lets the spacer follow the new state.
     */
    private fun refreshModificationReplayVisibilityStatus(visibility: Int) {
        if (aiChatDetailHolder_tv_modificationReply.visibility != visibility) {
            aiChatDetailHolder_tv_modificationReply.visibility = visibility
            refreshSpaceVisibility()
        }
    }

    private fun refreshSpaceVisibility() {
        // The spacer is GONE only when like, dislike and reply are all GONE; refresh is not
        // considered.
        if (aiChatDetailHolder_iv_like.visibility == View.GONE && aiChatDetailHolder_iv_dislike.visibility == View.GONE && aiChatDetailHolder_tv_modificationReply.visibility == View.GONE) {
            aiChatDetailHolder_s_space.visibility = View.GONE
        } else {
            aiChatDetailHolder_s_space.visibility = View.VISIBLE
        }
    }

}
