/*
 * Module-internal callbacks for clearing users who ran away, resetting seats with a member update
 * time, switching or restoring the game's voice mode, and handling an automatically skipped last
 * round.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity

interface SingerDuelModuleInnerListener {
    fun onClearedRunAwayUsers()
    fun onSeatsReset(resetSeats: Array<VoiceChatRoomResetSeatsEntity>, memberUpdateTime: Long)
    fun onGameChangeVoiceMode(open: Boolean, mode: Int)
    fun onGameRestoreVoiceMode()
    fun onLastRoundAutoSkipped(skippedSeatNo : Int, selfSeatNo : Int): ToastUtils?
}
