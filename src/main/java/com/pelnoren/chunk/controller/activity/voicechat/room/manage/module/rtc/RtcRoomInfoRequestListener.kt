/*
 * Supplies the room identifiers the RTC module asks for, and is told when initialisation succeeds.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

interface RtcRoomInfoRequestListener {
    fun requestPlayId():String

    fun requestRoomId():String

    fun requestRoomCode():String

    fun requestRoundIdStr():String

    fun onInitSuccess()
}
