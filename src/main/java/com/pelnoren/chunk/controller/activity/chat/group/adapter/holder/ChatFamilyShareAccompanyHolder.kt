/*
 * Binds a group chat message that shares a single accompaniment into a card showing its name, the
 * singer name and the singer avatar. The views are looked up once in the constructor and filled in
 * onBind after the base ChatFamilyHolder binding has run. A message of another type gets only that
 * base binding.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.party.R

/**
 * userOptions, which may be null, is the only image setting here and is used for the singer
 * avatar.
 */
class ChatFamilyShareAccompanyHolder(itemView: View, yourself: Boolean, click: View.OnClickListener, longClick: View.OnLongClickListener, var userOptions: DisplayImageOptions?, callback: ChatFamilyGroupCallback) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {

    private val chatFamilyShareAccompanyHolder_singerImage: ImageView
    private val chatFamilyShareAccompanyHolder_accompanyName: BaseTextView
    private val chatFamilyShareAccompanyHolder_singerName: BaseTextView

    init {
        chatFamilyShareAccompanyHolder_singerImage = itemView.findViewById(R.id.chatFamilyShareAccompanyHolder_singerImage)
        chatFamilyShareAccompanyHolder_accompanyName = itemView.findViewById(R.id.chatFamilyShareAccompanyHolder_accompanyName)
        chatFamilyShareAccompanyHolder_singerName = itemView.findViewById(R.id.chatFamilyShareAccompanyHolder_singerName)
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        // The negative type check smart-casts chatMessage for the lines below, so no separate cast
        // is needed.
        if (chatMessage !is GroupChatShareAccompanyMessage) return
        // Both texts go through AccompanyConfig together with the accompaniment id: the
        // accompaniment name here and the singer name on the next line.
        chatFamilyShareAccompanyHolder_accompanyName.text = AccompanyConfig.getConvertAccompanyOrSingerName(chatMessage.accompanyId, chatMessage.accompanyName)
        chatFamilyShareAccompanyHolder_singerName.text = AccompanyConfig.getConvertAccompanyOrSingerName(chatMessage.accompanyId, chatMessage.singerName)
        ImageLoader.ins().displayImage(chatMessage.singerAvatar, chatFamilyShareAccompanyHolder_singerImage , userOptions)
    }

    override fun getMsgContent(): View? {
        return null
    }

    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }
}
