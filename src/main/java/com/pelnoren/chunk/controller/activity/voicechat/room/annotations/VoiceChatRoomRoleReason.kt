/*
 * Holds int codes, kept at runtime, for a user's role in a voice chat room: audience, a red or
 * blue captain, a red or blue ordinary player, and separate codes 5 to 7 for when the game starts
 * automatically.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.annotations

/**
 * The auto-start codes put red (5) before blue (6), while the captain and player codes put blue
 * first (1 and 3).
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class VoiceChatRoomRoleReason {
/*用以定义所对应的常量值*/
    companion object {
        //观众
        const val STYLE_AUDIENCE = 0
        //蓝方队长
        const val STYLE_LEADER_BLUE = 1
        //红方队长
        const val STYLE_LEADER_RED = 2
        //蓝方普通队员
        const val STYLE_BLUE_ORDINARY_PLAYER = 3
        //红方普通队员
        const val STYLE_RED_ORDINARY_PLAYER = 4
        //自动开局时的红方队员
        const val STYLE_AUTO_START_RED_PLAYER = 5
        //自动开局时的蓝方队员
        const val STYLE_AUTO_START_BLUE_PLAYER = 6
        //自动开局时的观众
        const val STYLE_AUTO_START_AUDIENCE = 7
    }
}
