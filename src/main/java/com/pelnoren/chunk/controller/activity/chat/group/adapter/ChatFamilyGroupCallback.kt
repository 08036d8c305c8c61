/*
 * Declares the hooks a family group chat host gives each ChatFamilyHolder: user actions (say,
 * welcome, profile panel, web link), member and send-state lookups, and events as messages attach
 * or scroll past.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface ChatFamilyGroupCallback {
    fun getGroupType(): Int
    //打开Web
    fun openWebIntent(it: String?)

    fun onSay(user: BaseUserEntity)

    fun onUserPanelDialog(user: BaseUserEntity?)

    fun onWelcome(user: BaseUserEntity)

    /**
     * 查询群里用户信息
     * @param userId
     * @return
     */
    fun queryMemberInfo(userId: Int, message: AbsGroupChatMessage?): GroupUserEntity?

    fun queryMessageIsSending(chatMessage: AbsGroupChatMessage): Boolean

    /**
     * adapterPosition and itemCount come with the message, so the host can see where in the list
     * the attached item sits.
     */
    fun onMessageAttachedToWindow(chatMessage: AbsGroupChatMessage, adapterPosition: Int, itemCount: Int)

    fun onMessageWillScrollOver(chatMessage: AbsGroupChatMessage)
}
