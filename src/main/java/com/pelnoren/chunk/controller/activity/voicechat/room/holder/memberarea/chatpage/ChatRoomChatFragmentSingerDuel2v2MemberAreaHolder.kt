/*
 * Sets up the seat area for the SINGER_DUEL_2V2 seat mode of a voice chat room, a four-seat
 * version of the 1v1 area. It names its layout and builds one member holder per seat. Each holder
 * gets, unlike the 1v1 area, a mic-status text view and a seat-number-and-mic background view. It
 * also answers per-seat questions about empty-seat icons, number labels, label backgrounds and
 * border colour. These methods override hooks of AbsChatRoomChatFragmentMemberAreaHolder, and
 * onViewCreated adds a game-process subscription after the inherited setup. The seat label reads
 * the inherited mGameProcessWaiting flag, so labels depend on the game state the base class keeps.
 * Both provideSupportGameStageStatus and provideSupportVoiceMode return true.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R

class ChatRoomChatFragmentSingerDuel2v2MemberAreaHolder(
        dependencyFragment: Fragment,
        container: ViewGroup?,
        intent: Intent?,
        console: VoiceChatRoomConsole,
        listener: ChatRoomMemberAreaHolderListener) :
        AbsChatRoomChatFragmentMemberAreaHolder(dependencyFragment, container, intent, console, listener) {

    // <editor-fold defaultstate="collapsed" desc="life ------------------------------ ">

    override fun onViewCreated() {
        // The inherited setup must run before the subscription so that game-process updates are
        // requested only after the base view work is done.
        super.onViewCreated()

        // The 1v1 area makes this same subscription, so both duel layouts follow game progress.
        mPresenter.subscribeGameProcess()
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ui ------------------------------ ">

    override fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode {
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2
    }

    override fun initMemberHolders(
            view: View,
            listener: ChatRoomChatFragmentHolderListener?
    ): Array<ChatRoomChatFragmentMemberHolder?> {
        // The safe call skips loading the VS image when the layout lacks that view, rather than
        // throwing.
        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatVs)?.apply {
            SingerDuelConfig.Resources.displayImageResource("music_killers_icn_vs01.webp", this, false)
        }

        // There are four slots, seats 0 to 3. Each slot's position equals the seatIndex passed to
        // its holder, and each seat's view ids end in that digit. Changing the seat count means
        // changing this size and the run blocks together.
        val result = arrayOfNulls<ChatRoomChatFragmentMemberHolder>(4)

        run {
            val seatIndex = 0
            // Each run block keeps its seatIndex local so the same constructor shape repeats per
            // seat without name clashes. The two views after the mic text are the mic-status text
            // and the seat-number-and-mic background.
            result[seatIndex] = ChatRoomChatFragmentMemberHolder(
                    seatIndex,
                    mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMicStatus0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_v_seatNoAndMicBg0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist0),
                    listener
            )
        }

        // Seat 1 follows the same pattern, with every view id ending in 1.
        run {
            val seatIndex = 1
            result[seatIndex] = ChatRoomChatFragmentMemberHolder(
                    seatIndex,
                    mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMicStatus1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_v_seatNoAndMicBg1),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist1),
                    listener
            )
        }

        // Seat 2 follows the same pattern, with every view id ending in 2.
        run {
            val seatIndex = 2
            result[seatIndex] = ChatRoomChatFragmentMemberHolder(
                    seatIndex,
                    mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMicStatus2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_v_seatNoAndMicBg2),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist2),
                    listener
            )
        }

        // Seat 3 is the last slot, so the array is full once this block has run.
        run {
            val seatIndex = 3
            result[seatIndex] = ChatRoomChatFragmentMemberHolder(
                    seatIndex,
                    mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMicStatus3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_v_seatNoAndMicBg3),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist3),
                    listener
            )
        }

        return result
    }

    @LayoutRes
    override fun provideLayoutResId(): Int {
        // This layout must contain every seat view id used in initMemberHolders. findViewById
        // returns null for any id it lacks.
        return R.layout.part_voice_chat_room_chat_fragment_member_singer_duel_2v2
    }

    @DrawableRes
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        // Only lockSeat matters here. A locked empty seat shows the lock drawable and any other
        // empty seat shows the sofa, the same for all four seats.
        return if (lockSeat) {
            R.drawable.chatroom_icn_lock_110
        } else {
            R.drawable.chatroom_icn_sofa
        }
    }

    override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence? {
        // The owner label wins over the admin label. Other members get a 1-based number, for
        // example seatIndex 3 gives "4", except while mGameProcessWaiting is set, when null is
        // returned.
        return when {
            isOwner -> resources.getString(R.string.guess_word_room_owner)
            isAdmin -> resources.getString(R.string.room_chat_admin)
            else -> when {
                mGameProcessWaiting -> null
                else -> (seatIndex.plus(1)).toString()
            }
        }
    }

    @DrawableRes
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        // This uses the same owner-then-admin order as the label text. Everyone else gets a
        // low-alpha white shape, and seatIndex has no effect.
        return when {
            isOwner -> R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
            isAdmin -> R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
            else -> R.drawable.shape_solid_white_10_stroke_none_radius_9dp
        }
    }

    @ColorRes
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        // All four seats share one white border colour.
        return R.color.design_white
    }

    override fun provideSupportGameStageStatus(): Boolean {
        // Returns true unconditionally, so this area always reports support for game stage status.
        return true
    }

    override fun provideSupportVoiceMode(): Boolean {
        // The 1v1 area does not override this method, so only this area explicitly returns true
        // for voice mode support.
        return true
    }
    // </editor-fold>

}
