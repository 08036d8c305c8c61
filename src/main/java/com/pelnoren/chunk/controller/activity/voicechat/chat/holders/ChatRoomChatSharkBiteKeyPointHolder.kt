/*
 * A view holder for a shark bite game key-point line in the chat. It shows a fixed system-info
 * icon and the message text inside a nine-patch hint bubble. The text view is set up once at
 * construction with a link movement method, clickable links and font highlighting, and onBind only
 * replaces the text and the bubble background.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.party.R

class ChatRoomChatSharkBiteKeyPointHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val chatRoomChatHolder_iv_avatar: ImageView//头像
    private val chatRoomChatHolder_betv_text: BaseEmojiTextView//内容

    init {
        this.chatRoomChatHolder_iv_avatar = itemView.findViewById(R.id.chatRoomChatHolder_iv_avatar)
        this.chatRoomChatHolder_betv_text = itemView.findViewById(R.id.chatRoomChatHolder_betv_text)
        this.chatRoomChatHolder_betv_text.movementMethod = BaseEmojiTextView.LocalLinkMovementMethod()
        this.chatRoomChatHolder_betv_text.setLinkClickable(true)
        this.chatRoomChatHolder_betv_text.setFontHighlight(true) // 添加色彩高亮显
        // The avatar is loaded once here, not in onBind, because it is the same image for every
        // message this holder shows.
        SharkBiteConfig.Resources.displayImageResource("shark_bite_icon_system_info.webp", this.chatRoomChatHolder_iv_avatar, false)
    }

    fun onBind(message: MemberChatMessage) {
        chatRoomChatHolder_betv_text.text = message.getTextContent()
        // The bubble background is applied again on each bind, after the text is set.
        LoadNinePatchImageUtil.loadResNinePatch(chatRoomChatHolder_betv_text.context, chatRoomChatHolder_betv_text, R.drawable.songquiz_bubble_hint, false)
    }
}
