/*
 * Builds the eight-seat layout of a chat room's member area and supplies the per-seat choices that
 * the base class AbsChatRoomSeatModeMemberAreaHolder asks for through these overrides.
 * initMemberHolders binds one ChatRoomChatModeMemberHolder to each seat's group of views and
 * passes each one the inherited mAvatarDisplayOptions and the given listener. The other overrides
 * pick a seat's label, label background, border color and empty-seat icon from its index and from
 * the owner, admin and lock flags. This class keeps no state of its own.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat.ChatRoomChatModeMemberHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat.ChatRoomMemberHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.party.R

/**
 * All constructor arguments go straight to the base class unchanged; this subclass adds only the
 * eight-seat layout and look.
 */
class ChatRoomEightMemberAreaHolder(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?, console: VoiceChatRoomConsole,
                                    listener: ChatRoomMemberAreaHolderListener) : AbsChatRoomSeatModeMemberAreaHolder(dependencyActivity, container, intent, console, listener) {

    /**
     * The IDs looked up in initMemberHolders have to exist in the layout named here for the EIGHT
     * seat mode, so changing either one means checking the other.
     */
    override fun provideLayoutResId(): Int {
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.EIGHT.localPreviewLayoutRes
    }

    /**
     * The owner check runs before the admin check, so a member flagged as both gets the owner
     * label. Any other member sees a 1-based seat number: seatIndex 0 shows "1" and seatIndex 7
     * shows "8".
     */
    override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence {
        return if (isOwner) {
            resources.getString(R.string.guess_word_room_owner)
        } else if (isAdmin) {
            resources.getString(R.string.room_chat_admin)
        } else {
            "${seatIndex + 1}"
        }
    }

    /**
     * Returns an array with exactly eight slots, where slot i holds the holder for seat index i,
     * and that holder is built from the views whose IDs carry the number i + 1. Adding a seat
     * would mean raising the array size, adding one more block and adding the matching IDs to the
     * layout.
     */
    override fun initMemberHolders(view: View, listener: ChatRoomMemberHolderListener?): Array<ChatRoomChatModeMemberHolder?> {
        return arrayOfNulls<ChatRoomChatModeMemberHolder>(8).apply {
            // Inside with, this is the seat's speaking view, which is passed as the holder's third
            // argument. this@apply refers to the array being filled, not to the view.
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat1Speak)) {
                // The first constructor argument is the 0-based seat index. It must equal the
                // array slot, so that seat i and slot i refer to the same seat.
                this@apply[0] = ChatRoomChatModeMemberHolder(0, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat1Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat1AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat1Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat1Mic),
                        listener)
            }
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat2Speak)) {
                this@apply[1] = ChatRoomChatModeMemberHolder(1, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat2Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat2AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat2Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat2Mic),
                        listener)
            }
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat3Speak)) {
                this@apply[2] = ChatRoomChatModeMemberHolder(2, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat3Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat3AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat3Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat3Mic),
                        listener)
            }
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat4Speak)) {
                this@apply[3] = ChatRoomChatModeMemberHolder(3, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat4Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat4AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat4Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat4Mic),
                        listener)
            }
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat5Speak)) {
                this@apply[4] = ChatRoomChatModeMemberHolder(4, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat5Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat5AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat5Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat5Mic),
                        listener)
            }
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat6Speak)) {
                this@apply[5] = ChatRoomChatModeMemberHolder(5, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat6Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat6AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat6Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat6Mic),
                        listener)
            }
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat7Speak)) {
                this@apply[6] = ChatRoomChatModeMemberHolder(6, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat7Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat7AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat7Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat7Mic),
                        listener)
            }
            // This is the last slot, index 7, which is built from the Seat8 views. Its number is
            // the one the array size above has to cover.
            with(view.findViewById<GuessWordSeatSpeakingView>(R.id.mGssvChatRoomHolderSeat8Speak)) {
                this@apply[7] = ChatRoomChatModeMemberHolder(7, mAvatarDisplayOptions,
                        this,
                        view.findViewById(R.id.mPavChatRoomHolderSeat8Avatar),
                        view.findViewById(R.id.mPavChatRoomHolderSeat8AvatarWaiting),
                        view.findViewById(R.id.mItvChatRoomHolderSeat8Nickname),
                        view.findViewById(R.id.mItvChatRoomHolderSeat8Mic),
                        listener)
            }
        }
    }

    /**
     * The seat index is not used here, so every empty seat shows the same picture. A locked seat
     * shows the lock drawable, and an open seat shows the sofa.
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        return if (lockSeat) {
            R.drawable.chatroom_icn_lock_110
        } else {
            R.drawable.chatroom_icn_sofa
        }
    }

    /**
     * Every seat gets the same white border, whatever its index.
     */
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        return R.color.design_white
    }

    /**
     * This uses the same order as provideSeatNoDisplayText, owner first and then admin, so the
     * label and its background always agree. For example, isOwner = true and isAdmin = true gives
     * the owner text together with the owner background, and a plain member gets the seat number
     * on the white background.
     */
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        return when {
            isOwner -> {
                R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
            }
            isAdmin -> {
                R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
            }
            else -> {
                R.drawable.shape_solid_white_10_stroke_none_radius_9dp
            }
        }
    }
}
