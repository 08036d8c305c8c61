/*
 * Packages a game start message, an optional game entity and a start and end time into a Runnable.
 * This lets the module's game start handling run later with those values.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity

/**
 * 游戏开始消息。
 */

internal class GameStartRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameStartMessage, private val entity: SingerDuelGameEntity?, private val startTime: Long, private val endTime: Long) : Runnable {
    override fun run() {
        // Forwards the arguments in their captured order, with entity possibly null.
        module.handleGameStart(message, entity, startTime, endTime)
    }
}
