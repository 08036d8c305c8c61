/*
 * A RecyclerView row holder for fraud-prevention tip messages in the family group chat, which
 * extends RecyclerView.ViewHolder directly rather than ChatFamilyHolder.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatFraudPreventionTipsMessage
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback

class ChatFamilyFraudPreventionTipsHolder(itemView: View
                                           , yourself: Boolean //判断是否是自己
                                           , click: View.OnClickListener
                                           , longClick: View.OnLongClickListener
                                           , callback: ChatFamilyGroupCallback
): RecyclerView.ViewHolder(itemView) {

    /**
     * This is not an override: it takes the specific FamilyChatFraudPreventionTipsMessage type, so
     * a caller holding an AbsGroupChatMessage must cast before calling it.
     */
    fun onBind(chatMessage: FamilyChatFraudPreventionTipsMessage,preMessage:AbsGroupChatMessage?){

    }

}
