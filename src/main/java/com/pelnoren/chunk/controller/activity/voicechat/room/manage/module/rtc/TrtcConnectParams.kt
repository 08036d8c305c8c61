/*
 * Carries the target and previous RTC room ids, the anchor flag and the callback for one
 * connection attempt.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

class TrtcConnectParams(
    internal val preRtcRoomId: String?,
    internal val rtcRoomId: String,
    internal val isAnchor:Boolean,
    internal val callback: RtcCallback?,
)
