/*
 * Notifies listeners when seat occupants change, with a VoiceChatRoomMemberChangeReason code, or
 * when the lock states of seats change.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason

interface SingerDuelGameMemberRefreshedSubscriber {
    fun onSeatsMemberRefreshed(@VoiceChatRoomMemberChangeReason memberChangeReason: Int)
    fun onSeatsLockStatusRefreshed()
}
