/*
 * Keeps a list of chat messages that exists only in memory for the novice teaching chat, and shows
 * them in a RecyclerView. addData builds each message from the current user's config, appends it
 * and notifies the insertion. Binding hands every message to ChatHolderTextViewHolder with the
 * guess-song play mode, the shared style tool and a beginner icon that is loaded once. Messages
 * are only ever appended, never removed or changed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.chat.holders.ChatHolderTextViewHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.user.SongquizUserInformationEntity
import com.pelnoren.chunk.model.user.UserExtraEntity
import com.pelnoren.party.R

/**
 * 新手教学，聊天室消息列表，只有答对正式答案后才显示的答对信息，以及用户随意聊天的信息，没有进房间、下麦上麦等等系统消息
 */
class NoviceTeachingChatAdapter(private val act: FragmentActivity) : RecyclerView.Adapter<ChatHolderTextViewHolder>() {

    /**
     * Grows only through addData, so adapter positions match the order in which messages were
     * added.
     */
    private val mMessages = mutableListOf<MemberChatMessage>()
    /**
     * A single style tool built from the activity and passed to every bind.
     */
    private val tools = MessageStylesTool(act)

    /**
     * isExactMatch is read only when isCorrect is true.
     */
    fun addData(information: SongquizUserInformationEntity?, inputText: String, answer: List<String>, isCorrect: Boolean, isExactMatch: Boolean) {
        mMessages.add(getMemberChatMessage(information, inputText, answer, isCorrect, isExactMatch))
        // The new message is always last, so notifying its index is enough. For example, a fourth
        // message lands at index 3, which is size 4 minus 1.
        notifyItemInserted(mMessages.size - 1)
    }

    private fun getMemberChatMessage(information: SongquizUserInformationEntity?, inputText: String, answer: List<String>, isCorrect: Boolean, isExactMatch: Boolean): MemberChatMessage {
        // This one timestamp serves as both the send time and, for a correct guess, the answer
        // time.
        val currentTimeMillis = System.currentTimeMillis()
        val user = BaseUserConfig.ins().newUserEntity()

        /**
         * 用户扩展信息
         */
        val useExtraEntity = BaseUserConfig.ins().buildMessageUserExtraEntity(RoomConfig.RoomTypeEnum.VoiceChat)
            ?.setBeginnerFlags(UserExtraEntity.buildBeginnerFlags(information?.isSongquizBeginner ?: false, false))
            ?.build()
        val memberMessage = MemberChatMessage
            .Builder(2)
            .setSender(user)
            .setSendTime(currentTimeMillis)
            .setRoomId("00000000")
            .setRoomCode("00000000")
            .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type)
            .setMessage(inputText)
            .setPendantUrl(
                BaseUserConfig.ins().userDressPendantUri
            )
            .setChatEffectId(
                BaseUserConfig.ins().usingBubbleDecorationId.toString()
            )
            .setFamilyNameplate(BaseUserConfig.ins().buildChatFamilyEntity(0))
            .setUserFamilyRole(BaseUserConfig.ins().buildChatFamilyRoleEntity(0))
            .setUserExtra(useExtraEntity)
            .build()
        // Only correct guesses carry an AnswerEntity, and plain chat text has none. For example,
        // isCorrect true with isExactMatch false passes true as the last AnswerEntity argument.
        if (isCorrect) {
            val answerEntity = AnswerEntity(user.userId, currentTimeMillis, answer, !isExactMatch)
            memberMessage.answerEntity = answerEntity
            memberMessage.setTextAnswerTime(currentTimeMillis)
        }

        return memberMessage
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolderTextViewHolder {
        val inflate: View = LayoutInflater.from(parent.context).inflate(R.layout.guess_chat_guide_holder_text_mess_layout, parent, false)
        return ChatHolderTextViewHolder(inflate, act)
    }

    override fun getItemCount(): Int {
        return mMessages.size
    }

    override fun onBindViewHolder(holder: ChatHolderTextViewHolder, position: Int) {
        val vrpme = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong
        // getOrNull gives null for a position out of range, and that null is passed on to the
        // holder.
        val item: MemberChatMessage? = getItem(position)

        val c = holder.itemView.context
        holder.onBind(vrpme, item, getSongquizBeginnerDrawable(c), tools, null, null)
    }

    private fun getItem(position: Int): MemberChatMessage? {
        return mMessages.getOrNull(position)
    }

    /**
     * Cached after the first load, so every bind reuses the same Drawable instance.
     */
    private var songquizBeginnerIcon: Drawable? = null
    /**
     * 获取新手图标
     */
    private fun getSongquizBeginnerDrawable(context: Context): Drawable? {
        // The context from the first bind decides how the resource is loaded, and later contexts
        // are ignored.
        if (songquizBeginnerIcon == null) {
            songquizBeginnerIcon = ContextCompat.getDrawable(
                context,
                R.drawable.public_icn_tiro_seedling
            )?.apply {
                // Gives the drawable explicit 13dp square bounds, since it has no size until
                // bounds are set.
                val dip2px = DipPxConversion.dip2px(13f)
                setBounds(0, 0, dip2px, dip2px)
            }
        }
        return songquizBeginnerIcon
    }

}
