package com.pelnoren.chunk.controller.activity.chat.ai

import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

/**
 * Receives taps, long presses and display events from the chat list, so the list never acts on a
 * message itself. Every argument is nullable, so an implementation must cope with a null message,
 * user or question. The methods map one to one onto the presenter's handlers, for example
 * onCopyAIResponseClicked onto copyAIResponse.
 */
interface AIChatDetailAdapterListener {
    /**
     * 当用户点击AI头像时调用此方法
     *
     */
    fun onAiAvatarClicked()

    /**
     * 当用户点击用户头像时调用此方法
     *
     * @param user
     */
    fun onUserAvatarClicked(user: BaseUserEntity)

    /**
     * 当用户点击点赞图标时调用此方法
     *
     * @param selfUserEntity
     * @param message
     */
    fun onUserLikeClicked(
        selfUserEntity: BaseUserEntity,
        message: AbsAIChatMessage,
    )

    /**
     * 当用户点击点踩图标时调用此方法
     *
     * @param selfUserEntity
     * @param message
     */
    fun onUserDislikeClicked(
        selfUserEntity: BaseUserEntity,
        message: AbsAIChatMessage,
    )

    /**
     * 当用户点击修改回复图标时调用此方法
     *
     * @param selfUserEntity
     * @param tag
     */
    fun onUserModificationReplyClicked(
        selfUserEntity: BaseUserEntity,
        tag: AbsAIChatMessage,
    )

    /**
     * 当用户点击刷新图标时调用此方法
     *
     * @param selfUserEntity
     * @param message
     */
    fun onUserRefreshClicked(
        selfUserEntity: BaseUserEntity,
        message: AbsAIChatMessage,
    )

    /**
     * 当用户点击复制回复按钮时调用此方法
     *
     * @param message
     */
    fun onCopyAIResponseClicked(message: AbsAIChatMessage)

    /**
     * 当用户点击底部问题时调用此方法
     *
     * @param hotQuestion
     */
    fun onHotQuestionClicked(hotQuestion: MultiLanguageString)

    /**
     * 当消息被显示到聊天界面时调用此方法
     *
     * @param message
     */
    fun onMessageDisplayed(message: AbsAIChatMessage)

    /**
     * 当列表中最后一条消息发生变化时调用此方法
     *
     * @param message
     */
    fun onLastMessageChanged(message: AbsAIChatMessage?)

    /**
     * 当用户长按消息时调用此方法
     *
     * @param textMessage
     */
    fun onMessageLongClick(textMessage: BaseAiChatTextMessage)
}
