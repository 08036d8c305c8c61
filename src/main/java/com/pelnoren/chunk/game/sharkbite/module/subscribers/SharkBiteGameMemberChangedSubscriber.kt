package com.pelnoren.chunk.game.sharkbite.module.subscribers

import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity

/**
 * @desc 游戏人员变化接口
 */
interface SharkBiteGameMemberChangedSubscriber {
    /**
     * The seats array holds one entry per seat; the reason is a VoiceChatRoomMemberChangeReason
     * value.
     */
    fun onSeatsMemberChanged(
        seats: Array<SharkBiteSeatEntity>,
        @VoiceChatRoomMemberChangeReason memberChangeReason: Int
    )

    /**
     * Carries no data, so implementations must read the current lock state themselves.
     */
    fun onSeatsLockStatusChanged()
}
