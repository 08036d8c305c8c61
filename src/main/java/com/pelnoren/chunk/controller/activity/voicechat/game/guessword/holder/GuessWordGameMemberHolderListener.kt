/*
 * Receives seat clicks with the seat index, the bound member or null, and the lock flag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

interface GuessWordGameMemberHolderListener {
    fun onSeatClicked(
        seatIndex: Int,
        member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)
}
