/*
 * Shows a group chat message that shares a grab-room invitation as a single image, picked from two
 * bundled drawables. onBind first runs the base ChatFamilyHolder binding. It then builds display
 * options from the builder it was given and loads the drawable chosen by the message mode.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.TextUtils
import android.view.View
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareGrabRoomMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedGrabBitmapDisplayer
import com.pelnoren.chunk.app.widget.AutoAdaptHeightImageView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

class ChatFamilyShareGrabRoomHolder(itemView: View, yourself: Boolean, click: View.OnClickListener, longClick: View.OnLongClickListener, var options: DisplayImageOptions.Builder, callback: ChatFamilyGroupCallback) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    private val chatFamilyTextHolder_MsgContent: AutoAdaptHeightImageView
    init {
        chatFamilyTextHolder_MsgContent = itemView.findViewById(R.id.chatFamilyTextHolder_MsgContent)
    }

    override fun getMsgContent(): View? {
        return null
    }

    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        val message = if (chatMessage is GroupChatShareGrabRoomMessage) chatMessage as GroupChatShareGrabRoomMessage else null
        message ?: return
        // Options are built on every bind. A RoundedGrabBitmapDisplayer with value 10 gets
        // setLeft(true) only for messages not sent by yourself, and memory and disk caching are
        // turned off in both branches.
        val options: DisplayImageOptions
        if (yourself) {
            options = this.options.displayer(RoundedGrabBitmapDisplayer(10)).cacheInMemory(false).considerExifParams(true).cacheOnDisk(false).build()
        } else {
            options = this.options.displayer(RoundedGrabBitmapDisplayer(10).setLeft(true)).considerExifParams(true).cacheInMemory(false).cacheOnDisk(false).build()
        }
        // TextUtils.equals accepts null, so only a mode of exactly "pk" picks the first drawable;
        // a null, empty or any other mode, such as "PK", gets the second.
        if (TextUtils.equals("pk", message.mode)) {
                ImageLoader.ins().displayImage(R.drawable.snatch_sing_share_chat_join_button, chatFamilyTextHolder_MsgContent, options)
            } else {
            ImageLoader.ins().displayImage(R.drawable.snatch_sing_share_chat_join_button_1, chatFamilyTextHolder_MsgContent, options)
        }
    }

    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }
}
