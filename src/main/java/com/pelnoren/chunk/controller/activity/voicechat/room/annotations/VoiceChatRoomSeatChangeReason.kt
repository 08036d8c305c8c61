/*
 * Holds int codes, kept at runtime, for why a seat changed: no reason (0), a switch (1), a join
 * (2), leaving the seat (3) or a reset (4).
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class VoiceChatRoomSeatChangeReason {
/*用以定义所对应的常量值*/
    companion object {
        //没有原因
        const val SEAT_CHANGE_REASON_NONE = 0
        //换位造成
        const val SEAT_CHANGE_REASON_SWITCH = 1
        //加入造成
        const val SEAT_CHANGE_REASON_JOIN = 2
        //离开座位
        const val SEAT_CHANGE_REASON_LEAVE = 3
        //重置影响
        const val SEAT_CHANGE_REASON_RESET = 4
    }
}
