/*
 * Declares the actions a chat message row can ask its host to perform: showing or closing text
 * input, opening a user's panel, handling @-me and link clicks, and acting on singer-duel result
 * messages. The follow and report actions also take a nullable Runnable along with the message.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage
import com.pelnoren.chunk.model.room.BaseUserEntity

interface ChatHolderCallback {
    fun openTextInputInstructions(sender: BaseUserEntity?)

    fun closeSoftKeyboardInput()

    // Event（事件）
    fun onOpenInputMongolia()
    fun onCloseInputMongolia()
    // Action（动作）
    fun onShowVoiceChatRoomUserPanelInstructions(userId: Int, user: BaseUserEntity)
    // 点击面板@我
    fun onAtMeClicked()
    // 点击链接
    fun onMessageLinkClicked(link: String)

    //对赛结果消息相关
    fun onSingerDuelSingResultSendGiftClicked(message: SingerDuelSingResultMessage)
    fun onSingerDuelSingResultFollowClicked(message: SingerDuelSingResultMessage, followedAction: Runnable?)
    fun onSingerDuelSingResultReportClicked(message: SingerDuelSingResultMessage, reportedAction: Runnable?)
}
