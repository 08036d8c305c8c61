/*
 * Sets up the chat-room member area for the ONE_SIX seat mode: one host seat at index 0 and six
 * more seats, seven in all. Each method is an override that the base
 * AbsChatRoomSeatModeMemberAreaHolder relies on. provideLayoutResId picks the layout, and
 * initMemberHolders binds that layout's views into one ChatRoomChatModeMemberHolder per seat. The
 * remaining provide methods choose a seat's label, label background, empty-seat icon and border
 * colour from its index and its member's role. In every one of them, index 0 is checked first and
 * gets host styling whatever the member's role.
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
 * Holds no state of its own; all seat behaviour comes from the overrides below, working with the
 * base class's fields such as mAvatarDisplayOptions and resources.
 */
class ChatRoomOneSixMemberAreaHolder(dependencyActivity: FragmentActivity,//依赖的Activity
                                     container: ViewGroup?,//承载该控制器的容器
                                     intent: Intent?,//由Activity传过来的Intent
                                     console: VoiceChatRoomConsole,//观察该控制器的控制台
                                     listener: ChatRoomMemberAreaHolderListener//监听该控制的回调接口
) : AbsChatRoomSeatModeMemberAreaHolder(dependencyActivity,//依赖的Activity
    container,//承载该控制器的容器
    intent,//由Activity传过来的Intent
    console,//观察该控制器的控制台
    listener//监听该控制的回调接口
) {

    override fun provideLayoutResId(): Int {
        // The layout comes from the ONE_SIX seat-mode config, so it must contain every view id
        // that initMemberHolders looks up for seats 1 through 7.
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX.localPreviewLayoutRes
    }

    override fun provideSeatNoDisplayText(
        seatIndex: Int,
        isOwner: Boolean,
        isAdmin: Boolean
    ): CharSequence {
        // Label precedence is host seat, then owner, then admin, then the plain index. For
        // example, seatIndex 3 with isAdmin true gives the admin string, and seatIndex 3 with
        // neither flag gives "3". Because seat 0 is always the host, plain numbers shown to users
        // start at 1.
        return if (0 == seatIndex) {
            // The host string is formatted with an empty argument, and trim removes the whitespace
            // left around that empty placeholder.
            resources.getString(R.string.voice_chat_room_compere_seat, "").trim()
        } else {
            // Owner is tested before admin, so a member flagged as both shows the owner label.
            if (isOwner) {
                resources.getString(R.string.guess_word_room_owner)
            } else {
                if (isAdmin) {
                    resources.getString(R.string.room_chat_admin)
                } else {
                    seatIndex.toString()
                }
            }
        }
    }

    override fun initMemberHolders(
        view: View,
        listener: ChatRoomMemberHolderListener?
    ): Array<ChatRoomChatModeMemberHolder?> {
        // Seven slots: index 0 is the host and indices 1 to 6 are the six other seats. Slot i
        // holds the holder built with seat index i.
        val holders = arrayOfNulls<ChatRoomChatModeMemberHolder>(7)
        holders.indices.forEach { holders[it] = null }
        //声明索引为0的成员Holder
        val mSeat1MemberAvatarDisplayOptions = mAvatarDisplayOptions
        // Each lookup is assigned to a non-null type, so a view id missing from the layout fails
        // right here during setup instead of later when a seat is drawn.
        val mGssvSeat1Speak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat1Speak)
        val mPavSeat1Avatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat1Avatar)
        val mPavSeat1AvatarWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat1AvatarWaiting)
        val mItvSeat1Nickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat1Nickname)
        val mItvSeat1Mic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat1Mic)
        // View ids are numbered from 1 while seat indices start at 0, so Seat1 views go to index 0
        // and Seat7 views go to index 6. Keep this offset when adding or reordering seats.
        holders[0] = ChatRoomChatModeMemberHolder(0, mSeat1MemberAvatarDisplayOptions, mGssvSeat1Speak,
            mPavSeat1Avatar, mPavSeat1AvatarWaiting, mItvSeat1Nickname, mItvSeat1Mic, listener)
        //声明索引为1的成员Holder
        val mSeat2MemberAvatarDisplayOptions = mAvatarDisplayOptions
        val mGssvSeat2Speak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat2Speak)
        val mPavSeat2Avatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat2Avatar)
        val mPavSeat2AvatarWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat2AvatarWaiting)
        val mItvSeat2Nickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat2Nickname)
        val mItvSeat2Mic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat2Mic)
        holders[1] = ChatRoomChatModeMemberHolder(1, mSeat2MemberAvatarDisplayOptions, mGssvSeat2Speak,
            mPavSeat2Avatar, mPavSeat2AvatarWaiting, mItvSeat2Nickname, mItvSeat2Mic, listener)
        //声明索引为2的成员Holder
        val mSeat3MemberAvatarDisplayOptions = mAvatarDisplayOptions
        val mGssvSeat3Speak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat3Speak)
        val mPavSeat3Avatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat3Avatar)
        val mPavSeat3AvatarWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat3AvatarWaiting)
        val mItvSeat3Nickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat3Nickname)
        val mItvSeat3Mic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat3Mic)
        holders[2] = ChatRoomChatModeMemberHolder(2, mSeat3MemberAvatarDisplayOptions, mGssvSeat3Speak,
            mPavSeat3Avatar, mPavSeat3AvatarWaiting, mItvSeat3Nickname, mItvSeat3Mic, listener)
        //声明索引为3的成员Holder
        val mSeat4MemberAvatarDisplayOptions = mAvatarDisplayOptions
        val mGssvSeat4Speak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat4Speak)
        val mPavSeat4Avatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat4Avatar)
        val mPavSeat4AvatarWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat4AvatarWaiting)
        val mItvSeat4Nickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat4Nickname)
        val mItvSeat4Mic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat4Mic)
        holders[3] = ChatRoomChatModeMemberHolder(3, mSeat4MemberAvatarDisplayOptions, mGssvSeat4Speak,
            mPavSeat4Avatar, mPavSeat4AvatarWaiting, mItvSeat4Nickname, mItvSeat4Mic, listener)
        //声明索引为4的成员Holder
        val mSeat5MemberAvatarDisplayOptions = mAvatarDisplayOptions
        val mGssvSeat5Speak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat5Speak)
        val mPavSeat5Avatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat5Avatar)
        val mPavSeat5AvatarWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat5AvatarWaiting)
        val mItvSeat5Nickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat5Nickname)
        val mItvSeat5Mic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat5Mic)
        holders[4] = ChatRoomChatModeMemberHolder(4, mSeat5MemberAvatarDisplayOptions, mGssvSeat5Speak,
            mPavSeat5Avatar, mPavSeat5AvatarWaiting, mItvSeat5Nickname, mItvSeat5Mic, listener)
        //声明索引为5的成员Holder
        val mSeat6MemberAvatarDisplayOptions = mAvatarDisplayOptions
        val mGssvSeat6Speak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat6Speak)
        val mPavSeat6Avatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat6Avatar)
        val mPavSeat6AvatarWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat6AvatarWaiting)
        val mItvSeat6Nickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat6Nickname)
        val mItvSeat6Mic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat6Mic)
        holders[5] = ChatRoomChatModeMemberHolder(5, mSeat6MemberAvatarDisplayOptions, mGssvSeat6Speak,
            mPavSeat6Avatar, mPavSeat6AvatarWaiting, mItvSeat6Nickname, mItvSeat6Mic, listener)
        //声明索引为6的成员Holder
        val mSeat7MemberAvatarDisplayOptions = mAvatarDisplayOptions
        val mGssvSeat7Speak: GuessWordSeatSpeakingView = view.findViewById(R.id.mGssvChatRoomHolderSeat7Speak)
        val mPavSeat7Avatar: PendantAvatarView = view.findViewById(R.id.mPavChatRoomHolderSeat7Avatar)
        val mPavSeat7AvatarWaiting: ImageView = view.findViewById(R.id.mPavChatRoomHolderSeat7AvatarWaiting)
        val mItvSeat7Nickname: NicknameView = view.findViewById(R.id.mItvChatRoomHolderSeat7Nickname)
        val mItvSeat7Mic: BaseTextView = view.findViewById(R.id.mItvChatRoomHolderSeat7Mic)
        holders[6] = ChatRoomChatModeMemberHolder(6, mSeat7MemberAvatarDisplayOptions, mGssvSeat7Speak,
            mPavSeat7Avatar, mPavSeat7AvatarWaiting, mItvSeat7Nickname, mItvSeat7Mic, listener)
        // Every slot is filled by this point, although the array type still permits null entries.
        return holders
    }

    /**
     * Chooses a lock icon for a locked seat and a sofa icon for an open one, each with a host
     * variant for index 0. For example, seatIndex 0 locked gives chatroom_icn_lock_host, and
     * seatIndex 4 unlocked gives chatroom_icn_sofa.
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        return if (lockSeat) {
            if (0 == seatIndex) R.drawable.chatroom_icn_lock_host else R.drawable.chatroom_icn_lock_110
        } else {
            if (0 == seatIndex) R.drawable.chatroom_icn_sofa_host else R.drawable.chatroom_icn_sofa
        }
    }

    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        // Returns a colour resource id rather than a resolved colour value, so the caller must
        // resolve it before use. The host seat gets its own colour and every other seat gets
        // white.
        return if (0 == seatIndex) R.color.color_b07bfb else R.color.design_white
    }

    override fun provideSeatNoDisplayBgRes(
        seatIndex: Int,
        isOwner: Boolean,
        isAdmin: Boolean
    ): Int {
        // Uses the same host, owner, admin, plain order as provideSeatNoDisplayText, so a seat's
        // label and its background always come from the same case. Change both methods together.
        return if (0 == seatIndex) {
            R.drawable.chat_room_host_seat_number_bg
        } else {
            if (isOwner) {
                R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
            } else {
                if (isAdmin) {
                    R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
                } else {
                    R.drawable.shape_solid_white_10_stroke_none_radius_9dp
                }
            }
        }
    }
}
