/*
 * Fixed text reasons for quitting the RTC room, kept as string constants in a companion object so
 * callers need no instance. Three of them cover a join or switch interrupted by another join
 * request, split by whether it was ongoing, failed or succeeded.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log

internal interface RtcQuitRoomReason {

    companion object {
        internal const val LEAVE_ROOM = "leave room."
        internal const val CALLED_QUIT_ROOM_DURING_ENTER_ROOM = "during join or switch room, find another join room request and character changed, quit now."
        internal const val CALLED_QUIT_ROOM_DURING_ENTER_ROOM_FAILED = "after join or switch room failed, find another join room request, quit now."
        internal const val CALLED_QUIT_ROOM_DURING_ENTER_ROOM_SUCCEED = "after join or switch room succeed, find another join room request and character changed, quit now."
        internal const val CHANGE_CHARACTER = "change character."
        internal const val JOIN_ROOM_FAILED = "join room failed."
        internal const val UNKNOWN_STATE = "unknown state."
    }
}
