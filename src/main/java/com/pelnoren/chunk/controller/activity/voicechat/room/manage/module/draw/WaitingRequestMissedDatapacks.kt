/*
 * Value record pairing a play and round with nullable missed pack ids.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

internal data class WaitingRequestMissedDatapacks(internal val playId: Long, internal val roundNo: Int, internal val missedPackIds: IntArray?)
