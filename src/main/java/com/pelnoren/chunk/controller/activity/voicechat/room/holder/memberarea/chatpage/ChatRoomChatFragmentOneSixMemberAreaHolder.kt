/*
 * Supplies the seven-seat variant of the chat fragment member area, where seat index 0 is the host
 * seat and indices 1 to 6 are ordinary seats. It overrides the abstract base's hooks to give the
 * seat mode, the layout, and per-seat presentation: the seat label and its background, the empty
 * or locked seat icon, and the avatar border color. initMemberHolders binds one
 * ChatRoomChatFragmentMemberHolder per seat to the views of that layout. Every hook checks
 * seatIndex == 0 first, so the host seat never takes the owner or admin styling.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.party.R

/**
 * All constructor arguments go to the base class unchanged, and this class adds no state of its
 * own.
 */
class ChatRoomChatFragmentOneSixMemberAreaHolder(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?,
                                                 console: VoiceChatRoomConsole,
                                                 listener: ChatRoomMemberAreaHolderListener)
    : AbsChatRoomChatFragmentMemberAreaHolder(dependencyFragment, container, intent, console, listener) {
    /**
     * Builds the label shown on a seat. The host seat ignores isOwner and isAdmin, while other
     * seats show a role label or fall back to their own index.
     */
    override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence {
        return if (seatIndex == 0) {
            // The format placeholder is filled with an empty string, and trim strips any leading
            // or trailing whitespace that leaves behind.
            resources.getString(R.string.voice_chat_room_compere_seat, "").trim()
        } else {
            when {
                // Owner is checked before admin, so a member flagged as both gets the owner label.
                isOwner -> {
                    resources.getString(R.string.guess_word_room_owner)
                }
                isAdmin -> {
                    resources.getString(R.string.room_chat_admin)
                }
                else -> {
                    // Seats are labelled by raw index, so seat 4 with neither role shows "4" and
                    // the visible numbers run from 1 to 6.
                    seatIndex.toString()
                }
            }
        }
    }

    /**
     * Slot N of the array holds the holder for seat N, wired to the views whose ids end in seatN.
     * All seven slots are filled, so no entry stays null despite the nullable element type.
     * findViewById returns null when the id is absent from the inflated view.
     */
    override fun initMemberHolders(view: View, listener: ChatRoomChatFragmentHolderListener?): Array<ChatRoomChatFragmentMemberHolder?> {
        return arrayOfNulls<ChatRoomChatFragmentMemberHolder>(7).apply {
            // Each seat passes null for the same three view arguments. The host seat is built like
            // the others, and its different look comes only from the seatIndex == 0 branches in
            // the provide methods.
            this[0] = ChatRoomChatFragmentMemberHolder(0, mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat0),
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic0),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist0), listener)
            this[1] = ChatRoomChatFragmentMemberHolder(1, mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat1),
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic1),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist1), listener)
            this[2] = ChatRoomChatFragmentMemberHolder(2, mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat2),
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic2),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist2), listener)
            this[3] = ChatRoomChatFragmentMemberHolder(3, mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat3),
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic3),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist3), listener)
            this[4] = ChatRoomChatFragmentMemberHolder(4, mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking4),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat4),
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting4),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic4),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist4), listener)
            this[5] = ChatRoomChatFragmentMemberHolder(5, mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking5),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat5),
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting5),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic5),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist5), listener)
            this[6] = ChatRoomChatFragmentMemberHolder(6, mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking6),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat6),
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting6),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic6),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist6), listener)
        }
    }

    /**
     * ONE_SIX goes together with the _1_6 layout and the seven holders built above. Changing one
     * without the others would mismatch seat counts and view ids.
     */
    override fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode {
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX
    }

    override fun provideLayoutResId(): Int {
        return R.layout.part_voice_chat_room_chat_fragment_member_area_1_6
    }

    /**
     * lockSeat picks between lock and sofa icons, and seat 0 gets the host version of either. For
     * example, a locked seat 0 gives chatroom_icn_lock_host and an unlocked seat 2 gives
     * chatroom_icn_sofa.
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        return if (lockSeat) {
            if (seatIndex == 0) R.drawable.chatroom_icn_lock_host else R.drawable.chatroom_icn_lock_110
        } else {
            if (seatIndex == 0) R.drawable.chatroom_icn_sofa_host else R.drawable.chatroom_icn_sofa
        }
    }

    /**
     * Uses the same precedence as provideSeatNoDisplayText, so the label background always matches
     * the label: host first, then owner, then admin, then the default.
     */
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        return if (seatIndex == 0) {
            R.drawable.chat_room_host_seat_number_bg
        } else {
            when {
                isOwner -> R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
                isAdmin -> R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
                else -> R.drawable.shape_solid_white_10_stroke_none_radius_9dp
            }
        }
    }

    /**
     * Returns a color resource id rather than a resolved color value. Seat 0 gets its own color
     * and seats 1 to 6 share white.
     */
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        return if (seatIndex == 0) R.color.color_b07bfb else R.color.design_white
    }
}
