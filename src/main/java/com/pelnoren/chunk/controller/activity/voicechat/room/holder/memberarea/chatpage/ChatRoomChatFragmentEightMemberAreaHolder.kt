/*
 * Sets up the eight-seat member area for the voice chat room page. It names the eight-seat layout
 * and reports the EIGHT seat mode. It builds one member holder per seat from that layout's views.
 * It also answers the per-seat look questions: border color, empty-seat icon, and the seat label's
 * text and background. Owner and admin status take priority over the plain seat number, both in
 * the label text and in its background, and the two methods keep that same order.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.party.R

/**
 * 八人麦-房间界面 成员区域控制类
 */
open class ChatRoomChatFragmentEightMemberAreaHolder(
    dependencyFragment: Fragment,
    container: ViewGroup?,
    intent: Intent?,
    console: VoiceChatRoomConsole,
    listener: ChatRoomMemberAreaHolderListener
) : AbsChatRoomChatFragmentMemberAreaHolder(dependencyFragment, container, intent, console, listener) {

    /**
     * Every view id looked up in initMemberHolders must exist in this layout, because each seat's
     * views are found by id inside the view inflated from it.
     */
    override fun provideLayoutResId(): Int {
        return R.layout.part_voice_chat_room_chat_fragment_member_area_8
    }

    /**
     * Must agree with the eight holders built in initMemberHolders, since this mode and the holder
     * array describe the same seat count.
     */
    override fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode {
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.EIGHT
    }

    /**
     * Holder i is bound to the views whose ids end in i, so seat index, label number and layout
     * position all line up. Every holder shares the same avatar display options and the same
     * listener, so seat clicks and look queries from any seat reach one place.
     */
    override fun initMemberHolders(view: View, listener: ChatRoomChatFragmentHolderListener?): Array<ChatRoomChatFragmentMemberHolder?> {
        // Array(8) runs the lambda for i = 0 through 7 in order, and each of those has its own
        // branch. The else branch is only there because a when used as a value must cover every
        // Int, which is why the element type is nullable. If the size were raised without adding
        // branches, the extra slots would stay null.
        return Array(8) { i ->
            when (i) {
                0 -> {
                    // Arguments go in this order: seat index, display options, speaking ring,
                    // pendant avatar, a null slot, waiting image, mic label, two null slots,
                    // blacklist image, listener. This layout has no views for the three null
                    // slots. Every seat below uses the same order.
                    ChatRoomChatFragmentMemberHolder(
                        0, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking0),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat0),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting0),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic0),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist0),
                        listener
                    )
                }
                1 -> {
                    ChatRoomChatFragmentMemberHolder(
                        1, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking1),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat1),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting1),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic1),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist1),
                        listener
                    )
                }
                2 -> {
                    ChatRoomChatFragmentMemberHolder(
                        2, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking2),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat2),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting2),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic2),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist2),
                        listener
                    )
                }
                3 -> {
                    ChatRoomChatFragmentMemberHolder(
                        3, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking3),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat3),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting3),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic3),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist3),
                        listener
                    )
                }
                4 -> {
                    ChatRoomChatFragmentMemberHolder(
                        4, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking4),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat4),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting4),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic4),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist4),
                        listener
                    )
                }
                5 -> {
                    ChatRoomChatFragmentMemberHolder(
                        5, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking5),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat5),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting5),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic5),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist5),
                        listener
                    )
                }
                6 -> {
                    ChatRoomChatFragmentMemberHolder(
                        6, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking6),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat6),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting6),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic6),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist6),
                        listener
                    )
                }
                // Last seat; its default label reads "8" from provideSeatNoDisplayText (7 + 1).
                7 -> {
                    ChatRoomChatFragmentMemberHolder(
                        7, mAvatarDisplayOptions,
                        view.findViewById<GuessWordSeatSpeakingView>(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking7),
                        view.findViewById<PendantAvatarView>(R.id.voiceChatRoomChatFragment_pav_seat7),
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatWaiting7),
                        view.findViewById<BaseTextView>(R.id.voiceChatRoomChatFragment_tv_seatMic7),
                        null,
                        null,
                        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist7),
                        listener
                    )
                }
                else -> null
            }
        }
    }

    /**
     * Seat index is ignored, so all eight seats get the same white border.
     */
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        return R.color.design_white
    }

    /**
     * Depends only on the lock flag: a locked empty seat shows the lock drawable, otherwise the
     * sofa drawable, whatever the index.
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        return if (lockSeat) R.drawable.chatroom_icn_lock_110 else R.drawable.chatroom_icn_sofa
    }

    /**
     * Owner is checked before admin, so a member flagged as both gets the owner text. A plain
     * member gets the one-based seat number; for example, seatIndex 3 yields "4". Unlike the
     * listener's nullable signature, this always returns text.
     */
    override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence {
        if (isOwner) {
            return resources.getString(R.string.guess_word_room_owner)
        } else if (isAdmin) {
            return resources.getString(R.string.room_chat_admin)
        } else {
            return (seatIndex + 1).toString()
        }
    }

    /**
     * Uses the same owner-then-admin-then-plain order as provideSeatNoDisplayText, so a label's
     * background always matches the kind of text shown on it; change both together.
     */
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        return if (isOwner) {
            R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
        } else if (isAdmin) {
            R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
        } else {
            R.drawable.shape_solid_white_10_stroke_none_radius_9dp
        }
    }
}
