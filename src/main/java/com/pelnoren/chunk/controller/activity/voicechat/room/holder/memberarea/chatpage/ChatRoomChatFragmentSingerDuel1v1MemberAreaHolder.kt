/*
 * Sets up the seat area for the SINGER_DUEL_1V1 seat mode of a voice chat room. It names the
 * layout, builds one member holder for each of the two seats from that layout's views, and answers
 * per-seat questions about empty-seat icons, number labels, label backgrounds and border colour.
 * These methods override hooks of AbsChatRoomChatFragmentMemberAreaHolder. Beyond the base class,
 * this area adds a game-process subscription once its view exists. The seat label also reads the
 * inherited mGameProcessWaiting flag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.party.R

class ChatRoomChatFragmentSingerDuel1v1MemberAreaHolder(
        dependencyFragment: Fragment,
        container: ViewGroup?,
        intent: Intent?,
        console: VoiceChatRoomConsole,
        listener: ChatRoomMemberAreaHolderListener) :
        AbsChatRoomChatFragmentMemberAreaHolder(dependencyFragment, container, intent, console, listener) {

    // <editor-fold defaultstate="collapsed" desc="life ------------------------------ ">

    override fun onViewCreated() {
        // The inherited setup runs first, so the game-process subscription only starts once the
        // base view work has finished.
        super.onViewCreated()

        mPresenter.subscribeGameProcess()
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ui ------------------------------ ">

    override fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode {
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1
    }

    override fun initMemberHolders(
            view: View,
            listener: ChatRoomChatFragmentHolderListener?
    ): Array<ChatRoomChatFragmentMemberHolder?> {
        // The safe call skips the VS image load when the layout has no such view, so a missing
        // view does not throw.
        view.findViewById<ImageView>(R.id.voiceChatRoomChatFragment_iv_seatVs)?.apply {
            SingerDuelConfig.Resources.displayImageResource("music_killers_icn_vs01.webp", this, false)
        }

        // There are two slots, one per seat. The array position is also the seatIndex given to
        // each holder, and each seat's view ids end in that same digit.
        val result = arrayOfNulls<ChatRoomChatFragmentMemberHolder>(2)

        run {
            val seatIndex = 0
            // The two nulls stand where the 2v2 area passes a mic-status text view and a
            // seat-number background view. This layout gives the holder neither of those views.
            result[seatIndex] = ChatRoomChatFragmentMemberHolder(
                    seatIndex,
                    mAvatarDisplayOptions,
                    view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting0),
                    view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic0),
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist0),
                    listener
            )
        }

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
                    null,
                    null,
                    view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist1),
                    listener
            )
        }

        return result
    }

    override fun provideLayoutResId(): Int {
        return R.layout.part_voice_chat_room_chat_fragment_member_singer_duel_1v1
    }

    @DrawableRes
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        // Only lockSeat decides the icon and seatIndex is ignored, so both seats share the same
        // lock and sofa drawables.
        return if (lockSeat) {
            R.drawable.chatroom_icn_lock_110
        } else {
            R.drawable.chatroom_icn_sofa
        }
    }

    override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence? {
        // Owner is checked before admin, so a member who is both gets the owner label. Anyone else
        // gets a 1-based number, for example seatIndex 1 gives "2". While mGameProcessWaiting is
        // set, null is returned instead.
        return when {
            isOwner -> resources.getString(R.string.guess_word_room_owner)
            isAdmin -> resources.getString(R.string.room_chat_admin)
            else -> when {
                mGameProcessWaiting -> null
                else -> (seatIndex.plus(1)).toString()
            }
        }
    }

    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        // This uses the same owner-then-admin order as the label text, with a low-alpha white
        // shape for everyone else. seatIndex plays no part in the choice.
        return when {
            isOwner -> R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
            isAdmin -> R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
            else -> R.drawable.shape_solid_white_10_stroke_none_radius_9dp
        }
    }

    @ColorRes
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
        // Every seat gets the same white border whatever its index.
        return R.color.design_white
    }

    override fun provideSupportGameStageStatus(): Boolean {
        // Returns true unconditionally, so this area always reports that it supports game stage
        // status.
        return true
    }
    // </editor-fold>

}
