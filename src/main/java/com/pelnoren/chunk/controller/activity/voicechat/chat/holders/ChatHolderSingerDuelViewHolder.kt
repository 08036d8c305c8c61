/*
 * Shows a singer duel message next to a fixed robot avatar, in the same bubble style. Init sets
 * the bubble, the avatar and link handling once per holder. On the first display of a message,
 * onBind builds its styled text through MessageStylesTool and stores it on the message, so later
 * binds of that same message reuse it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat.holders

import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.image.LoadNinePatchImageUtil
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.voicechat.chat.MessageStylesTool
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R

class ChatHolderSingerDuelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
    private val tvMessage: BaseEmojiTextView = itemView.findViewById(R.id.tvMessage)

    init {
        LoadNinePatchImageUtil.loadResNinePatch(tvMessage.context, tvMessage, R.drawable.songquiz_bubble_hint, false)
        // The avatar never changes between messages, so it is loaded once per holder here rather
        // than on every bind.
        SingerDuelConfig.Resources.displayImageResource("music_killers_icon_prompt_robot.webp", ivAvatar, false)
        tvMessage.gravity = Gravity.CENTER_VERTICAL
        tvMessage.setFontHighlight(true)
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
        tvMessage.setOnLinkClickListener { data -> WebIntent.Builder(tvMessage.context).setData(data).build().show() }
    }

    /**
     * 歌手对决--房间内公聊消息
     *
     * @param memberChatMessage
     */
    fun onBind(memberChatMessage: MemberChatMessage, tools: MessageStylesTool) {
        //歌手对决模板消息处理
        var mMessageText = memberChatMessage.goldenMelodyRoomMessageCache
        // A null cache means this message has not been shown yet. Building the text and then
        // saving it means buildKeyPointMessage runs once per message object, even when scrolling
        // rebinds it many times.
        if (mMessageText == null) {
            mMessageText = tools.buildKeyPointMessage(itemView.context, memberChatMessage)
            memberChatMessage.saveGoldenMelodyRoomMessageCache(mMessageText)
            tvMessage.text = mMessageText
        } else {
            tvMessage.text = mMessageText
        }
    }
}
