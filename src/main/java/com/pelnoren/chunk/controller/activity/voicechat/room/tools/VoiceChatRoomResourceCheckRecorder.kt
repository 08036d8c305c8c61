/*
 * Immutable holder for the inputs of one room resource check: who triggered it, whether the room
 * changed, the play and seat modes, the resolved resource config and an optional follow-up action.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity

internal class VoiceChatRoomResourceCheckRecorder(
        // 是否是自己所操作的
        val isSelfOperated: Boolean,
        // 房间是否变化了
        val isRoomChanged: Boolean,
        // 房间玩法
        val playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum,
        // 当前座位模式
        val seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?,
        // 资源正常的情况下获取的资源包配置
        val resourceConfig: VoiceChatRoomGameResourceConfigEntity?,
        // 资源正常以后的后续操作动作
        val preparedAction: Runnable?
)
