/*
 * Reports for each team, identified by a SingerDuelConfig.Team constant, whether it has an empty
 * unlocked seat and whether it has an empty locked seat.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

interface SingerDuelGameSeatsIdleStatusSubscriber {
    fun onTeamSeatsIdleStatusChanged(@SingerDuelConfig.Team team: Int, hasIdleSeatWithoutLock: Boolean, hasIdleSeatWithLock: Boolean)
}
