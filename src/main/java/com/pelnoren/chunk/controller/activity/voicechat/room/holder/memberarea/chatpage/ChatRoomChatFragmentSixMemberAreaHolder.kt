/*
 * Builds the member area for a six-seat voice chat room page by overriding the hooks of
 * AbsChatRoomChatFragmentMemberAreaHolder. The overrides give the seat mode, the layout, one
 * member holder per seat, the label and background for each seat number, the empty-seat icon, the
 * border colour and the chain style used when seats are hidden. Seat indices run from 0 to 5, and
 * each index matches the numeric suffix of its view ids. onViewCreated runs the base setup first
 * and then starts the presenter's game-process subscription. The class is open, so subclasses can
 * replace any of these choices.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.party.R

/**
 * [VoiceChatRoomChatFragment]-6人麦位-成员区域-布局
 */
open class ChatRoomChatFragmentSixMemberAreaHolder(
    dependencyFragment: Fragment,
    container: ViewGroup?,
    intent: Intent?,
    console: VoiceChatRoomConsole,
    @Suppress("DEPRECATION") listener: ChatRoomMemberAreaHolderListener
) : AbsChatRoomChatFragmentMemberAreaHolder(dependencyFragment, container, intent, console, listener) {

    /**
     * The base setup runs first, so mPresenter is used only after the parent has finished its own
     * view work. The game-process subscription then starts each time the view is created.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        subscribeGameProcess()
    }

    /**
     * 订阅游戏进程.
     */
    fun subscribeGameProcess() {
        // This only delegates to the presenter. It is public, so code outside onViewCreated can
        // call it again.
        mPresenter.subscribeGameProcess()
    }

    /**
     * Lets seats in this six-seat layout be hidden. onSeatHiddenStateChanged below adjusts the
     * spacing once some seats are hidden.
     */
    override fun supportHideSeat(): Boolean = true

    override fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX

    /**
     * Owner takes precedence over admin, and either role replaces the number. Other seats show a
     * one-based number: seatIndex 0 shows "1" and seatIndex 5 shows "6".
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
     * Branch order matches the label text above, so the owner colour wins when a member is both
     * owner and admin. A plain member gets the translucent white shape.
     */
    override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
        return if (isOwner) {
            // 房主
            R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
        } else if (isAdmin) {
            // 房管
            R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
        } else {
            // 其他
            R.drawable.shape_solid_white_10_stroke_none_radius_9dp
        }
    }

    /**
     * seatIndex is not used here, so every empty seat shows the same icon: a lock when the seat is
     * locked and a sofa when it is open.
     */
    override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
        return if (lockSeat) {
            R.drawable.chatroom_icn_lock_110
        } else {
            R.drawable.chatroom_icn_sofa
        }
    }

    /**
     * Every seat uses the same white border. Subclasses can override this to colour chosen seats
     * differently.
     */
    override fun provideSeatMemberBorderColor(seatIndex: Int): Int = R.color.design_white

    /**
     * Creates six holders in seat order, so an array position equals the seat index passed to each
     * holder. Each holder reads the views whose ids end in that same digit. The mic-status and
     * number-background views are passed as null for every seat, and every holder shares the one
     * listener.
     */
    override fun initMemberHolders(view: View, listener: ChatRoomChatFragmentHolderListener?): Array<ChatRoomChatFragmentMemberHolder?> {
        return arrayOf(
            ChatRoomChatFragmentMemberHolder(0,
                mAvatarDisplayOptions,
                view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking0),
                view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat0),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway0),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting0),
                view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic0),
                _seatMicStatus = null,
                _seatNoAndMicBg = null,
                _listener = listener,
                _inBlacklistView = view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist0),
                _escape = view.findViewById(R.id.voiceChatRoomChatFragment_iv_escape0)),
            ChatRoomChatFragmentMemberHolder(1,
                mAvatarDisplayOptions,
                view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking1),
                view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat1),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway1),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting1),
                view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic1),
                _seatMicStatus = null,
                _seatNoAndMicBg = null,
                _listener = listener,
                _inBlacklistView = view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist1),
                _escape = view.findViewById(R.id.voiceChatRoomChatFragment_iv_escape1)),
            ChatRoomChatFragmentMemberHolder(2,
                mAvatarDisplayOptions,
                view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking2),
                view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat2),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway2),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting2),
                view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic2),
                _seatMicStatus = null,
                _seatNoAndMicBg = null,
                _listener = listener,
                _inBlacklistView = view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist2),
                _escape = view.findViewById(R.id.voiceChatRoomChatFragment_iv_escape2)),
            ChatRoomChatFragmentMemberHolder(3,
                mAvatarDisplayOptions,
                view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking3),
                view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat3),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway3),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting3),
                view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic3),
                _seatMicStatus = null,
                _seatNoAndMicBg = null,
                _listener = listener,
                _inBlacklistView = view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist3),
                _escape = view.findViewById(R.id.voiceChatRoomChatFragment_iv_escape3)),
            ChatRoomChatFragmentMemberHolder(4,
                mAvatarDisplayOptions,
                view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking4),
                view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat4),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway4),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting4),
                view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic4),
                _seatMicStatus = null,
                _seatNoAndMicBg = null,
                _listener = listener,
                _inBlacklistView = view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist4),
                _escape = view.findViewById(R.id.voiceChatRoomChatFragment_iv_escape4)),
            ChatRoomChatFragmentMemberHolder(5,
                mAvatarDisplayOptions,
                view.findViewById(R.id.voiceChatRoomChatFragment_gwssv_seatSpeaking5),
                view.findViewById(R.id.voiceChatRoomChatFragment_pav_seat5),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_runAway5),
                view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatWaiting5),
                view.findViewById(R.id.voiceChatRoomChatFragment_tv_seatMic5),
                _seatMicStatus = null,
                _seatNoAndMicBg = null,
                _listener = listener,
                _inBlacklistView = view.findViewById(R.id.voiceChatRoomChatFragment_iv_seatInBlacklist5),
                _escape = view.findViewById(R.id.voiceChatRoomChatFragment_iv_escape5))
        )
    }

    /**
     * Only the first holder's chain style changes. getOrNull means an empty array leaves the
     * layout untouched. If one of six seats is hidden, remainCount is 5, so the layout uses
     * CHAIN_SPREAD_INSIDE and the outer seats stay at the edges. If two are hidden, remainCount is
     * 4, so it uses CHAIN_SPREAD and the gaps are shared evenly.
     */
    override fun onSeatHiddenStateChanged(holders: Array<ChatRoomChatFragmentMemberHolder?>, remainCount: Int) {
        holders.getOrNull(0)?.changedHorizontalChainStyle(if (remainCount >= 5) {
            ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
        } else {
            ConstraintLayout.LayoutParams.CHAIN_SPREAD
        })
    }

    /**
     * Every id looked up in initMemberHolders must exist in this layout, or findViewById returns
     * null for that seat's view.
     */
    override fun provideLayoutResId(): Int = R.layout.part_voice_chat_room_chat_fragment_member_area_6
}
