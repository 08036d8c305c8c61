/*
 * Callback for a seat tap, carrying the seat index, its member or null, and a lock flag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

interface GuessDrawSingleMemberHolderListener {

    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)
}
