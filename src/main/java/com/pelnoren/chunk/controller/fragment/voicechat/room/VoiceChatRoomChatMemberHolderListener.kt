/*
 * Adapts member area events to the fragment's callback. Seat clicks pass on index, member and lock
 * state, member clicks pass on the user id with the entity, and animation end is ignored.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

internal class VoiceChatRoomChatMemberHolderListener(
    private val fragment: VoiceChatRoomChatFragment
) : ChatRoomMemberAreaHolderListener {

    override fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
        fragment._callback?.onReceivedSeatClicked(seatIndex, member, lockSeat)
    }

    override fun onMemberClicked(member: VoiceChatRoomMemberEntity) {
        fragment._callback?.onShowVoiceChatRoomUserPanel(member.userId, member)
    }

    override fun onAnimEnd() {
    }

}
