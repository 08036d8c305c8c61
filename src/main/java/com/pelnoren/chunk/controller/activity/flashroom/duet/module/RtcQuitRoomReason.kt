/*
 * Gives the reasons for quitting an RTC room as fixed text, not codes, so any match on them must
 * use the exact string, including the trailing period.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

interface RtcQuitRoomReason {
	companion object {
		const val LEAVE_ROOM = "leave room."
		const val JOIN_ROOM_FAILED = "join room failed."
		const val CHANGE_CHARACTER = "change character."
		const val UNKNOWN_STATE = "unknown state."
		const val CALLED_QUIT_ROOM_DURING_ENTER_ROOM_SUCCEED = "after join or switch room succeed, find another join room request and character changed, quit now."
		const val CALLED_QUIT_ROOM_DURING_ENTER_ROOM_FAILED =
				"after join or switch room failed, find another join room request, quit now."
	}
}
