/*
 * Single callback that ticks a phase timer. It repeats the phase constant, its parameters and the
 * seat, which may be null, alongside the remaining and the maximum time in milliseconds.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

interface SingerDuelGameProcessTimeCountdownSubscriber {
    fun onGameProcessTimeCountdownChanged(@SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?, remainTimeMillis: Long, maxTimeMillis: Long)
}
