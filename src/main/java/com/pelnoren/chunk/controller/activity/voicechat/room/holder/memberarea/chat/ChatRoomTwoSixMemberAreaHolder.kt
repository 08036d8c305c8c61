/*
 * Builds the member area for the TWO_SIX seat mode, with eight seats in which indices 0 and 1 are
 * treated as host seats and indices 2 through 7 as ordinary seats. The layout comes from the
 * TWO_SIX entry of VoiceChatRoomConfig, and initMemberHolders binds one
 * ChatRoomChatModeMemberHolder to each seat's views in that layout. The remaining overrides are
 * styling hooks for AbsChatRoomSeatModeMemberAreaHolder and branch on the seat index in the same
 * way: seats 0 and 1 get host styling, and seats above 1 depend on owner or admin status. Every
 * seat holder shares the listener and avatar display options passed in or held by the base class.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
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
 * 语音房成员区域栏Holder管理(2/6房间模式)
 *
 */
class ChatRoomTwoSixMemberAreaHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    intent: Intent?,
    console: VoiceChatRoomConsole,
    listener: ChatRoomMemberAreaHolderListener
) :
    AbsChatRoomSeatModeMemberAreaHolder(
        dependencyActivity,
        container,
        intent,
        console,
        listener
    ) {
    /**
     * Returns a color resource id. Seats 0 and 1 (and any index below 2) get color_b07bfb, while
     * seats 2 to 7 get design_white. For example, seatIndex 1 gives color_b07bfb and seatIndex 2
     * gives design_white.
     */
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        return if (seatIndex > 1) R.color.design_white else R.color.color_b07bfb
    }

    /**
     * Picks the background drawable behind a seat's number label. Host seats (index 0 or 1) always
     * use chat_room_host_seat_number_bg and ignore both flags. For other seats, owner is checked
     * first, so a member who is both owner and admin gets the owner shape.
     */
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        return if (seatIndex > 1) {
            if (isOwner) {
                R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
            } else if (isAdmin) {
                R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
            } else {
                R.drawable.shape_solid_white_10_stroke_none_radius_9dp
            }
        } else R.drawable.chat_room_host_seat_number_bg
    }

    /**
     * This layout must contain every Seat1 to Seat8 view id looked up in initMemberHolders,
     * because those lookups run against the view built from it.
     */
    override fun provideLayoutResId(): Int {
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX.localPreviewLayoutRes
    }

    /**
     * Creates eight holders in a fixed order. Holder i is bound to the views whose ids carry the
     * number i + 1, so index 0 maps to the Seat1 ids and index 7 maps to the Seat8 ids. Each block
     * has the same five lookups followed by one constructor call. When adding or reordering seats,
     * keep the array index, the first constructor argument and the id number in step.
     */
    override fun initMemberHolders(
        view: View,
        listener: ChatRoomMemberHolderListener?
    ): Array<ChatRoomChatModeMemberHolder?> {
        // Eight slots make room for the two host seats plus six ordinary seats. Every slot is
        // assigned below, so the returned array holds no nulls.
        var holders = arrayOfNulls<ChatRoomChatModeMemberHolder>(8)
        for (i in holders.indices) {
            holders[i] = null
        }
        // This local shadows the base-class field. Before each later holder it is reloaded from
        // this.mAvatarDisplayOptions, so every holder receives the field's value as it stands at
        // that moment.
        var mAvatarDisplayOptions: DisplayImageOptions? = mAvatarDisplayOptions
        var mGssvChatRoomHolderSeatXSpeak =
            view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat1Speak)
        var mPavChatRoomHolderSeatXAvatar =
            view.findViewById<PendantAvatarView>(R.id.mPavChatRoomHolderSeat1Avatar)
        var mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById<ImageView>(R.id.mPavChatRoomHolderSeat1AvatarWaiting)
        // The variable is declared as non-null NicknameView, so if the Seat1 nickname id is absent
        // from the view, Kotlin throws at this assignment instead of passing null on.
        var mItvChatRoomHolderSeatXNickname: NicknameView =
            view.findViewById<NicknameView>(R.id.mItvChatRoomHolderSeat1Nickname)
        var mItvChatRoomHolderSeatXMic =
            view.findViewById<BaseTextView>(R.id.mItvChatRoomHolderSeat1Mic)
        // The first argument is the 0-based seat index, which is one less than the number in the
        // view ids used above. It is the same index the provide hooks in this class branch on (0
        // and 1 are host seats).
        holders[0] = ChatRoomChatModeMemberHolder(
            0,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )
        // The same five view types are looked up again for the next seat. Only the number in each
        // id changes; here the ids carry 2 for holder index 1.
        mAvatarDisplayOptions = this.mAvatarDisplayOptions
        mGssvChatRoomHolderSeatXSpeak =
            view.findViewById(R.id.mGssvChatRoomHolderSeat2Speak)
        mPavChatRoomHolderSeatXAvatar =
            view.findViewById(R.id.mPavChatRoomHolderSeat2Avatar)
        mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById(R.id.mPavChatRoomHolderSeat2AvatarWaiting)
        mItvChatRoomHolderSeatXNickname =
            view.findViewById(R.id.mItvChatRoomHolderSeat2Nickname)
        mItvChatRoomHolderSeatXMic =
            view.findViewById(R.id.mItvChatRoomHolderSeat2Mic)
        // Holder index 1 is the second host seat, matching the seatIndex == 1 branches of the
        // styling methods.
        holders[1] = ChatRoomChatModeMemberHolder(
            1,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )
        mAvatarDisplayOptions = this.mAvatarDisplayOptions
        mGssvChatRoomHolderSeatXSpeak =
            view.findViewById(R.id.mGssvChatRoomHolderSeat3Speak)
        mPavChatRoomHolderSeatXAvatar =
            view.findViewById(R.id.mPavChatRoomHolderSeat3Avatar)
        mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById(R.id.mPavChatRoomHolderSeat3AvatarWaiting)
        mItvChatRoomHolderSeatXNickname =
            view.findViewById(R.id.mItvChatRoomHolderSeat3Nickname)
        mItvChatRoomHolderSeatXMic =
            view.findViewById(R.id.mItvChatRoomHolderSeat3Mic)
        // Holder index 2 is the first ordinary seat. The seat-number text method labels it "1".
        holders[2] = ChatRoomChatModeMemberHolder(
            2,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )
        mAvatarDisplayOptions = this.mAvatarDisplayOptions
        mGssvChatRoomHolderSeatXSpeak =
            view.findViewById(R.id.mGssvChatRoomHolderSeat4Speak)
        mPavChatRoomHolderSeatXAvatar =
            view.findViewById(R.id.mPavChatRoomHolderSeat4Avatar)
        mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById(R.id.mPavChatRoomHolderSeat4AvatarWaiting)
        mItvChatRoomHolderSeatXNickname =
            view.findViewById(R.id.mItvChatRoomHolderSeat4Nickname)
        mItvChatRoomHolderSeatXMic =
            view.findViewById(R.id.mItvChatRoomHolderSeat4Mic)
        holders[3] = ChatRoomChatModeMemberHolder(
            3,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )

        // From here the blocks for Seat5 to Seat8 repeat the pattern for holder indices 4 to 7.
        mAvatarDisplayOptions = this.mAvatarDisplayOptions
        mGssvChatRoomHolderSeatXSpeak =
            view.findViewById(R.id.mGssvChatRoomHolderSeat5Speak)
        mPavChatRoomHolderSeatXAvatar =
            view.findViewById(R.id.mPavChatRoomHolderSeat5Avatar)
        mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById(R.id.mPavChatRoomHolderSeat5AvatarWaiting)
        mItvChatRoomHolderSeatXNickname =
            view.findViewById(R.id.mItvChatRoomHolderSeat5Nickname)
        mItvChatRoomHolderSeatXMic =
            view.findViewById(R.id.mItvChatRoomHolderSeat5Mic)
        holders[4] = ChatRoomChatModeMemberHolder(
            4,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )

        mAvatarDisplayOptions = this.mAvatarDisplayOptions
        mGssvChatRoomHolderSeatXSpeak =
            view.findViewById(R.id.mGssvChatRoomHolderSeat6Speak)
        mPavChatRoomHolderSeatXAvatar =
            view.findViewById(R.id.mPavChatRoomHolderSeat6Avatar)
        mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById(R.id.mPavChatRoomHolderSeat6AvatarWaiting)
        mItvChatRoomHolderSeatXNickname =
            view.findViewById(R.id.mItvChatRoomHolderSeat6Nickname)
        mItvChatRoomHolderSeatXMic =
            view.findViewById(R.id.mItvChatRoomHolderSeat6Mic)
        holders[5] = ChatRoomChatModeMemberHolder(
            5,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )

        mAvatarDisplayOptions = this.mAvatarDisplayOptions
        mGssvChatRoomHolderSeatXSpeak =
            view.findViewById(R.id.mGssvChatRoomHolderSeat7Speak)
        mPavChatRoomHolderSeatXAvatar =
            view.findViewById(R.id.mPavChatRoomHolderSeat7Avatar)
        mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById(R.id.mPavChatRoomHolderSeat7AvatarWaiting)
        mItvChatRoomHolderSeatXNickname =
            view.findViewById(R.id.mItvChatRoomHolderSeat7Nickname)
        mItvChatRoomHolderSeatXMic =
            view.findViewById(R.id.mItvChatRoomHolderSeat7Mic)
        holders[6] = ChatRoomChatModeMemberHolder(
            6,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )

        mAvatarDisplayOptions = this.mAvatarDisplayOptions
        mGssvChatRoomHolderSeatXSpeak =
            view.findViewById(R.id.mGssvChatRoomHolderSeat8Speak)
        mPavChatRoomHolderSeatXAvatar =
            view.findViewById(R.id.mPavChatRoomHolderSeat8Avatar)
        mPavChatRoomHolderSeatXAvatarWaiting =
            view.findViewById(R.id.mPavChatRoomHolderSeat8AvatarWaiting)
        mItvChatRoomHolderSeatXNickname =
            view.findViewById(R.id.mItvChatRoomHolderSeat8Nickname)
        mItvChatRoomHolderSeatXMic =
            view.findViewById(R.id.mItvChatRoomHolderSeat8Mic)
        // Holder index 7 is the last ordinary seat. The text method labels it "6" (7 - 1).
        holders[7] = ChatRoomChatModeMemberHolder(
            7,
            mAvatarDisplayOptions,
            mGssvChatRoomHolderSeatXSpeak,
            mPavChatRoomHolderSeatXAvatar,
            mPavChatRoomHolderSeatXAvatarWaiting,
            mItvChatRoomHolderSeatXNickname,
            mItvChatRoomHolderSeatXMic,
            listener
        )

        // All eight entries are non-null at this point.
        return holders
    }

    /**
     * Returns the icon shown on an empty seat. A locked seat shows a lock and an open seat shows a
     * sofa, and seats 0 and 1 use the host variant of either icon. For example, seatIndex 3 with
     * lockSeat true gives chatroom_icn_lock_110, and seatIndex 0 with lockSeat false gives
     * chatroom_icn_sofa_host.
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        return if (lockSeat) {
            if (seatIndex == 0 || seatIndex == 1) R.drawable.chatroom_icn_lock_host
            else R.drawable.chatroom_icn_lock_110
        } else {
            if (seatIndex == 0 || seatIndex == 1) R.drawable.chatroom_icn_sofa_host
            else R.drawable.chatroom_icn_sofa
        }
    }

    /**
     * Returns the label shown in place of a seat's number. Non-host seats show the owner string,
     * else the admin string, else a number counted from 1 over the ordinary seats. Host seats show
     * the compere string formatted with their 1-based position.
     */
    override fun provideSeatNoDisplayText(
        seatIndex: Int,
        isOwner: Boolean,
        isAdmin: Boolean
    ): CharSequence {
        var text: CharSequence? = null
        // Any index of 2 or more takes this branch. Index 0, index 1 and any negative index fall
        // to the host branch.
        if (seatIndex > 1) {
            if (isOwner) text = resources.getString(R.string.guess_word_room_owner)
            else if (isAdmin) text = resources.getString(R.string.room_chat_admin)
            else text = "" + (seatIndex - 1)
        } else {
            // The format argument is seatIndex + 1, so seat 0 becomes "1" and seat 1 becomes "2".
            text = resources.getString(R.string.voice_chat_room_compere_seat, "" + (seatIndex + 1))
            // Leading and trailing whitespace from the formatted resource string is removed before
            // it is returned.
            text = text.trim()
        }
        // Both branches assign text, so the null initial value never reaches the caller.
        return text
    }
}
