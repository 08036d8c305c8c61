/*
 * Carries what one room connection needs: the previous and target RTC room ids, the room id, the
 * anchor flag and a callback. All are fixed at construction and readable only inside the module.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

class TrtcConnectParams {
	constructor(
			preRtcRoomId: String?,
			roomId: String?,
			rtcRoomId: String,
			isAnchor: Boolean,
			callback: RtcCallback?
	) {
		this.preRtcRoomId = preRtcRoomId
		this.roomId = roomId
		this.rtcRoomId = rtcRoomId
		this.callback = callback
		this.isAnchor = isAnchor
	}

	internal val preRtcRoomId: String?
	internal val roomId: String?
	internal val rtcRoomId: String
	internal val callback: RtcCallback?
	internal val isAnchor: Boolean
}
