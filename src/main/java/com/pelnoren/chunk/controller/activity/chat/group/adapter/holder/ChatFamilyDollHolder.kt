/*
 * Binds a doll IM message on top of the shared ChatFamilyHolder binding. It loads the message
 * image with rounded corners and sets the message text. Both steps are skipped for other message
 * types. The text view is set up once to follow links, highlight fonts and parse font sizes. Its
 * menu offers delete but no copy, and it exposes no content view.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatDollMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

/*************************************************
* 发音娃娃展示IM消息
*/
class ChatFamilyDollHolder(itemView: View, yourself: Boolean, click: View.OnClickListener, longClick: View.OnLongClickListener, callback: ChatFamilyGroupCallback) : ChatFamilyHolder(itemView, yourself, click, longClick, callback) {
    private val chatFamilyTextHolder_MsgContent : BaseEmojiTextView
    private val chatFamilyTextHolder_image : ImageView
    /**
     * Image options are shared by every bind of this holder.
     */
    private val build : DisplayImageOptions

    init {
        chatFamilyTextHolder_MsgContent = itemView.findViewById(R.id.chatFamilyTextHolder_MsgContent)
        chatFamilyTextHolder_image = itemView.findViewById(R.id.chatFamilyTextHolder_image)
        // Built once per holder from the c_public_img_load_room drawable, with corners of 5dp
        // converted to pixels for the rounded displayer.
        build = LoadImageUtils.getBuilder(R.drawable.c_public_img_load_room)
                .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(5f))).build()
        // LinkMovementMethod lets taps reach clickable spans in the text.
        chatFamilyTextHolder_MsgContent.setMovementMethod(LinkMovementMethod.getInstance())
        chatFamilyTextHolder_MsgContent.setFontHighlight(true)
        chatFamilyTextHolder_MsgContent.setFontParseSize(true)
    }
    override fun onBind(chatMessage: AbsGroupChatMessage, preMessage: AbsGroupChatMessage?) {
        super.onBind(chatMessage, preMessage)
        val dollMessage = if (chatMessage is FamilyChatDollMessage) chatMessage else null
        if (dollMessage == null) return

        // The image loads with the rounded options built in init.
        ImageLoader.ins().displayImage(dollMessage.image, chatFamilyTextHolder_image, build)
        // Content is set directly; its formatting relies on the highlight and font-size parsing
        // set up in init.
        chatFamilyTextHolder_MsgContent.setText(dollMessage.content)

    }

    override fun getMsgContent(): View? {
        return null
    }

    /**
     * Copy is turned off for this message.
     */
    override fun hasCopyItem(): Boolean {
        return false
    }

    override fun hasDeleteItem(): Boolean {
        return true
    }
}
