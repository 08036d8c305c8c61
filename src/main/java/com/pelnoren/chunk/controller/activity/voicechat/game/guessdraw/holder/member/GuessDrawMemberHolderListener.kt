/*
 * Callbacks that the guess-draw member area sends to its host: drawing-space size and top margin,
 * and taps on members or seats.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

interface GuessDrawMemberHolderListener {
    fun onNotifyDrawSpaceContainerSize(marginTop: Int, w: Int, h: Int)
    fun onMemberClicked(member: VoiceChatRoomMemberEntity?)
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)
}
