/*
 * Holds int codes, kept at runtime, telling whether the server (0) or the room owner (1) kicked a
 * user.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class VoiceChatRoomKickChangeReason {
/*用以定义所对应的常量值*/
    companion object {
        //服务器踢出
        const val SERVER_KICK_OUT = 0
        //房主踢出
        const val OWNER_KICK_OUT = 1
    }
}
