/*
 * Callbacks a member-area holder raises when its animation ends, when a seat is tapped (with its
 * lock flag), or when a member is tapped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

interface ChatRoomMemberAreaHolderListener {
    fun onAnimEnd()

    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)

    fun onMemberClicked(member: VoiceChatRoomMemberEntity)
}
