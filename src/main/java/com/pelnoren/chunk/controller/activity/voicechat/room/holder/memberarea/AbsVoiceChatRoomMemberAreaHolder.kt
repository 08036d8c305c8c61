/*
 * Declares what a voice chat room's member-area view must support: attach and detach, switching
 * between a normal layout and a game-box layout, answering queries about a seat's avatar geometry,
 * and receiving the full member list along with seat-change reasons, locked seats, play mode and
 * per-member game states.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea

import android.graphics.RectF

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState

interface AbsVoiceChatRoomMemberAreaHolder {
    fun attach()
    fun detach()

    fun switchToChatNormalMode(isInitial: Boolean)
    fun switchToChatGameBoxMode(isInitial: Boolean)

    fun onReceivedRequestSeatAvatarRectF(seatNo: Int, rectF: RectF): Boolean
    fun onReceivedRequestAvatarViewSize(seatNo: Int): IntArray?
    fun onReceivedRequestSeatLocation(seatNo: Int, location: IntArray): Boolean

    /**
     * members may hold null slots, and seatChangeReason, playMode and gameMemberStateArray may
     * each be null, so implementations must cope with any of them being absent.
     */
    fun onReceivedMemberListChanged(
            members: Array<VoiceChatRoomMemberEntity?>
            , @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?
            , lockSeats: List<Int>
            , playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?
            , gameMemberStateArray: Array<VoiceChatRoomMemberState>?)
}
