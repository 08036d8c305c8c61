/*
 * Binds a group chat message that shares a work into a card showing the author's nickname and
 * portrait, a cover image and a chorus flag. The views are looked up once in the constructor and
 * filled in onBind after the base ChatFamilyHolder binding has run.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareWorksMessage
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

/**
 * options loads the author portrait and option loads the cover; either may be null and is passed
 * to ImageLoader unchanged.
 */
class ChatFamilyShareWorksHolder(itemView: View, yourself: Boolean, click: View.OnClickListener, longClick: View.OnLongClickListener, var options: DisplayImageOptions?, var option: DisplayImageOptions?, callback: ChatFamilyGroupCallback) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {

    private val chatFamilyTextHolder_avatar: ImageView
    private val chatFamilyTextHolder_name: BaseTextView
    private val chatFamilyTextHolder_image: ImageView
    private val chatFamilyTextHolder_chorusFlag: BaseTextView

    init {
        chatFamilyTextHolder_avatar = itemView.findViewById(R.id.chatFamilyTextHolder_avatar)
        chatFamilyTextHolder_name = itemView.findViewById(R.id.chatFamilyTextHolder_name)
        chatFamilyTextHolder_image = itemView.findViewById(R.id.chatFamilyTextHolder_image)
        chatFamilyTextHolder_chorusFlag = itemView.findViewById(R.id.chatFamilyTextHolder_chorusFlag)
    }


    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        val message = if (chatMessage is GroupChatShareWorksMessage) chatMessage as GroupChatShareWorksMessage else null
        message ?: return
        val user = message.user
        // With no user, the name and portrait views keep whatever they showed before, while the
        // cover and flag below are still updated.
        if (user != null) {
            chatFamilyTextHolder_name.text = user.nickname
            ImageLoader.ins().displayImage(user.portrait, chatFamilyTextHolder_avatar , options)
        }
        ImageLoader.ins().displayImage(message.cover, chatFamilyTextHolder_image , option)
        // Only the value 1 shows the chorus flag; 0, 2 or any other value hides it with GONE, so
        // it takes no space.
        chatFamilyTextHolder_chorusFlag.visibility = if (message.isChorusInvite == 1) View.VISIBLE else View.GONE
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
