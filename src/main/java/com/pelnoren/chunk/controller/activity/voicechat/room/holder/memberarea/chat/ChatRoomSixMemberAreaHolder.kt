/*
 * Builds the member area of a six-seat voice chat room by overriding the hooks of
 * AbsChatRoomSeatModeMemberAreaHolder. It inflates from the SIX seat-mode layout and binds each
 * seat's five views into one ChatRoomChatModeMemberHolder. Every holder shares the inherited
 * mAvatarDisplayOptions and the same member listener. The remaining overrides pick a drawable,
 * colour or text for a seat from its lock, owner and admin state.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat.ChatRoomChatModeMemberHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat.ChatRoomMemberHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.party.R

/**
 * 语音房 - 6麦 房间
 */
class ChatRoomSixMemberAreaHolder(
        dependencyActivity: FragmentActivity,
        container: ViewGroup?,
        intent: Intent?,
        console: VoiceChatRoomConsole,
        listener: ChatRoomMemberAreaHolderListener
) : AbsChatRoomSeatModeMemberAreaHolder(dependencyActivity, container, intent, console, listener) {

    /**
     * The seat view ids looked up in initMemberHolders must all exist in this layout. Each lookup
     * is assigned to a non-null type, so a missing id fails right at that assignment.
     */
    override fun provideLayoutResId(): Int {
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX.localPreviewLayoutRes
    }

    /**
     * Returns an array of exactly six holders. Slot i holds the views whose ids carry seat number
     * i + 1, and that holder is also given i as its own index.
     */
    override fun initMemberHolders(view: View, listener: ChatRoomMemberHolderListener?): Array<ChatRoomChatModeMemberHolder?> {
        val memberHolders: Array<ChatRoomChatModeMemberHolder?> = arrayOfNulls(6)

        // Shared counter that gives each run block its slot and its holder index. It is
        // incremented after every block except the last, so the six blocks fill slots 0 through 5
        // in order.
        var index = 0

        for (i in 0 until 6) {
            memberHolders[i] = null
        }

        // Each run block keeps its local vals in their own scope, so the same names can be reused
        // for every seat. This block binds the Seat1 ids to slot 0.
        run {
            val defOptions = mAvatarDisplayOptions

            val mGssvChatRoomHolderSeatSpeak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat1Speak)
            val mPavChatRoomHolderSeatAvatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat1Avatar)
            val mIvChatRoomHolderSeatWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat1AvatarWaiting)
            val mItvChatRoomHolderSeatNickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat1Nickname)
            val mItvChatRoomHolderSeatMic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat1Mic)

            // The holder gets its seat index, the shared avatar display options, the speaking,
            // avatar, waiting, nickname and mic views, and the listener, which may be null.
            memberHolders[index] = ChatRoomChatModeMemberHolder(index, defOptions, mGssvChatRoomHolderSeatSpeak, mPavChatRoomHolderSeatAvatar, mIvChatRoomHolderSeatWaiting, mItvChatRoomHolderSeatNickname, mItvChatRoomHolderSeatMic, listener)
            index++
        }

        // Seat2 ids go to slot 1.
        run {
            val defOptions = mAvatarDisplayOptions

            val mGssvChatRoomHolderSeatSpeak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat2Speak)
            val mPavChatRoomHolderSeatAvatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat2Avatar)
            val mIvChatRoomHolderSeatWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat2AvatarWaiting)
            val mItvChatRoomHolderSeatNickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat2Nickname)
            val mItvChatRoomHolderSeatMic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat2Mic)

            memberHolders[index] = ChatRoomChatModeMemberHolder(index, defOptions, mGssvChatRoomHolderSeatSpeak, mPavChatRoomHolderSeatAvatar, mIvChatRoomHolderSeatWaiting, mItvChatRoomHolderSeatNickname, mItvChatRoomHolderSeatMic, listener)
            index++
        }

        // Seat3 ids go to slot 2.
        run {
            val defOptions = mAvatarDisplayOptions

            val mGssvChatRoomHolderSeatSpeak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat3Speak)
            val mPavChatRoomHolderSeatAvatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat3Avatar)
            val mIvChatRoomHolderSeatWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat3AvatarWaiting)
            val mItvChatRoomHolderSeatNickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat3Nickname)
            val mItvChatRoomHolderSeatMic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat3Mic)

            memberHolders[index] = ChatRoomChatModeMemberHolder(index, defOptions, mGssvChatRoomHolderSeatSpeak, mPavChatRoomHolderSeatAvatar, mIvChatRoomHolderSeatWaiting, mItvChatRoomHolderSeatNickname, mItvChatRoomHolderSeatMic, listener)
            index++
        }

        // Seat4 ids go to slot 3.
        run {
            val defOptions = mAvatarDisplayOptions

            val mGssvChatRoomHolderSeatSpeak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat4Speak)
            val mPavChatRoomHolderSeatAvatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat4Avatar)
            val mIvChatRoomHolderSeatWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat4AvatarWaiting)
            val mItvChatRoomHolderSeatNickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat4Nickname)
            val mItvChatRoomHolderSeatMic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat4Mic)

            memberHolders[index] = ChatRoomChatModeMemberHolder(index, defOptions, mGssvChatRoomHolderSeatSpeak, mPavChatRoomHolderSeatAvatar, mIvChatRoomHolderSeatWaiting, mItvChatRoomHolderSeatNickname, mItvChatRoomHolderSeatMic, listener)
            index++
        }

        // Seat5 ids go to slot 4.
        run {
            val defOptions = mAvatarDisplayOptions

            val mGssvChatRoomHolderSeatSpeak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat5Speak)
            val mPavChatRoomHolderSeatAvatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat5Avatar)
            val mIvChatRoomHolderSeatWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat5AvatarWaiting)
            val mItvChatRoomHolderSeatNickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat5Nickname)
            val mItvChatRoomHolderSeatMic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat5Mic)

            memberHolders[index] = ChatRoomChatModeMemberHolder(index, defOptions, mGssvChatRoomHolderSeatSpeak, mPavChatRoomHolderSeatAvatar, mIvChatRoomHolderSeatWaiting, mItvChatRoomHolderSeatNickname, mItvChatRoomHolderSeatMic, listener)
            index++
        }

        // Seat6 ids go to slot 5. Because this is the final slot, the counter is not advanced
        // here.
        run {
            val defOptions = mAvatarDisplayOptions

            val mGssvChatRoomHolderSeatSpeak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat6Speak)
            val mPavChatRoomHolderSeatAvatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat6Avatar)
            val mIvChatRoomHolderSeatWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat6AvatarWaiting)
            val mItvChatRoomHolderSeatNickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat6Nickname)
            val mItvChatRoomHolderSeatMic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat6Mic)

            memberHolders[index] = ChatRoomChatModeMemberHolder(index, defOptions, mGssvChatRoomHolderSeatSpeak, mPavChatRoomHolderSeatAvatar, mIvChatRoomHolderSeatWaiting, mItvChatRoomHolderSeatNickname, mItvChatRoomHolderSeatMic, listener)
        }

        // The element type is nullable, but every one of the six slots has been assigned a holder
        // by this point.
        return memberHolders
    }

    /**
     * 提供空麦等待资源
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        // Only lockSeat decides the result, so every seat shows the same icon. A locked seat gets
        // the lock drawable, and an open seat gets the sofa drawable.
        return if (lockSeat) R.drawable.chatroom_icn_lock_110 else R.drawable.chatroom_icn_sofa
    }

    /**
     * 提供麦位 麦位边框颜色 资源ID
     */
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        // Every seat uses the same white border, whatever its index.
        return R.color.design_white
    }

    /**
     * 提供无法显示麦位序号时，麦位背景资源
     */
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        // The owner check runs first, so a member flagged as both owner and admin gets the owner
        // background. A member who is neither gets the plain background.
        return if (isOwner) R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp else if (isAdmin) R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp else R.drawable.shape_solid_white_10_stroke_none_radius_9dp
    }

    /**
     * 提供无法显示麦位序号时，麦位展示字符串
     */
    override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence {
        // The checks run in the same order as the background, so owner wins over admin. Any other
        // seat shows its one-based position: seatIndex 0 shows "1" and seatIndex 5 shows "6".
        return if (isOwner) resources.getString(R.string.guess_word_room_owner) else if (isAdmin) resources.getString(R.string.room_chat_admin) else (seatIndex + 1).toString()
    }
}
