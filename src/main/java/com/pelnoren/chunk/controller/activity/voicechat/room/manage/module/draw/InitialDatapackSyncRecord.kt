/*
 * Immutable record holding a play id, a round number and a maximum data-pack id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

data class InitialDatapackSyncRecord constructor(
    internal val playId: Long,
    internal val roundNo: Int,
    internal val maxDataPackId: Int
)
