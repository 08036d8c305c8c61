/*
 * Builds a new array of six member slots, indexes 0 through 5, each starting null, so every call
 * gets its own seat array.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

// 记录room的座位中的对象
object TempMembersInitializer : () -> Array<VoiceChatRoomMemberEntity?> {
    override fun invoke(): Array<VoiceChatRoomMemberEntity?> {
        val tempMembers = arrayOfNulls<VoiceChatRoomMemberEntity>(6)
        for (i in 0 until 6) {
            tempMembers[i] = null
        }
        return tempMembers
    }
}
