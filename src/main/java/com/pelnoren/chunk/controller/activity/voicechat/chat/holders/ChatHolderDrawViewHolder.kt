/*
 * Binds a chat row whose text may contain links. The emoji text view makes links tappable and
 * highlighted, the message is stored as the tag for the long-click listener, and the hint bubble
 * nine-patch is applied as the background.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.voicechat.chat.MessageStylesTool
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

/**
 *<p>房间内公屏聊天画图消息</p>
 * */
class ChatHolderDrawViewHolder(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    private val guessChatHolder_text: BaseEmojiTextView = itemView.findViewById(R.id.guessChatHolder_text)

    fun onBind(
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
        message: MemberChatMessage,
        beginnerDrawable: Drawable?,
        tools: MessageStylesTool,
        click: View.OnClickListener,
        longClick: View.OnLongClickListener
    ) {

        // Set on every bind before the text, so links in the newly set text respond to taps on a
        // reused view.
        guessChatHolder_text.movementMethod = BaseEmojiTextView.LocalLinkMovementMethod()
        // 链接可点击
        guessChatHolder_text.setLinkClickable(true)
        // 链接高亮显示
        guessChatHolder_text.setFontHighlight(true)
        guessChatHolder_text.setText(message.getTextContent())
        guessChatHolder_text.setOnLongClickListener(longClick)
        // The whole message is the tag, so the long-click listener can act on the message rather
        // than just its text.
        guessChatHolder_text.tag = message

        LoadNinePatchImageUtil.loadResNinePatch(
            guessChatHolder_text.context,
            guessChatHolder_text, R.drawable.songquiz_bubble_hint, false
        )
    }

}
