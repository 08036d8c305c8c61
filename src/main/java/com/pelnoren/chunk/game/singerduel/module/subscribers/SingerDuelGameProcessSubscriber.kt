/*
 * Single callback for a game-phase transition. It gives whether a phase is active, its GameProcess
 * constant, its parameters, and the seat it concerns, which may be null.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

interface SingerDuelGameProcessSubscriber {
    fun onGameProcessChanged(isInProcess: Boolean, @SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?)
}
