/*
 * Adapts the eight-seat member area to a two-plus-six arrangement. Seats 0 and 1 are host seats,
 * and seats 2 to 7 are ordinary seats. It inherits the layout, holders and everything else from
 * ChatRoomChatFragmentEightMemberAreaHolder. It overrides only the seat mode and the per-seat
 * label, background, empty icon and border colour, each split on whether the index is 0 or 1.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import android.content.Intent
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.party.R

/**
 * [VoiceChatRoomChatFragment]-2+6的8人麦位-成员区域-布局
 */
class ChatRoomChatFragmentTwoSixMemberAreaHolder(
    dependencyFragment: Fragment,
    container: ViewGroup?,
    intent: Intent?,
    console: VoiceChatRoomConsole,
    @Suppress("DEPRECATION") listener: ChatRoomMemberAreaHolderListener
) : ChatRoomChatFragmentEightMemberAreaHolder(dependencyFragment, container, intent, console, listener) {

    override fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX

    /**
     * A host seat always gets the formatted host label, even if its occupant is owner or admin;
     * trim removes surrounding whitespace from that label. Ordinary seats are numbered from 1
     * after the two host seats: seatIndex 2 shows "1" and seatIndex 7 shows "6".
     */
    override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence {
        return if (seatIndex <= 1) {
            resources.getString(R.string.voice_chat_room_compere_seat, "${seatIndex + 1}").trim()
        } else if (isOwner) {
            resources.getString(R.string.guess_word_room_owner)
        } else if (isAdmin) {
            resources.getString(R.string.room_chat_admin)
        } else {
            "${seatIndex - 1}"
        }
    }

    /**
     * The host check comes first, as in the label above, so seats 0 and 1 keep the host background
     * whatever role their member has.
     */
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        return if (seatIndex <= 1) {
            R.drawable.chat_room_host_seat_number_bg
        } else if (isOwner) {
            R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
        } else if (isAdmin) {
            R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
        } else {
            R.drawable.shape_solid_white_10_stroke_none_radius_9dp
        }
    }

    /**
     * Lock versus sofa is chosen first, and the host or ordinary variant second. For example, a
     * locked seat 1 gets the host lock icon, and an open seat 4 gets the plain sofa.
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        return if (lockSeat) {
            if (seatIndex != 0 && seatIndex != 1) {
                R.drawable.chatroom_icn_lock_110
            } else {
                R.drawable.chatroom_icn_lock_host
            }
        } else {
            if (seatIndex != 0 && seatIndex != 1) {
                R.drawable.chatroom_icn_sofa
            } else {
                R.drawable.chatroom_icn_sofa_host
            }
        }
    }

    /**
     * Host seats get a purple border to set them apart. The other six keep the white border used
     * by the six-seat layout.
     */
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        return if (seatIndex <= 1) {
            R.color.color_b07bfb
        } else {
            R.color.design_white
        }
    }
}
