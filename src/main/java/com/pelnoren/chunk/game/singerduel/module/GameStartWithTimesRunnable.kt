/*
 * Works like GameStartRunnable but also captures an extra time value and calls the module's timed
 * game start handler. The module receives the start, end and extra times together.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity

/**
 * 游戏开始消息。
 */

internal class GameStartWithTimesRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameStartMessage, private val entity: SingerDuelGameEntity?, private val startTime: Long, private val endTime: Long, private val extraTime: Long) : Runnable {
    override fun run() {
        // Passes extraTime as the last argument; entity may be null.
        module.handleGameStartWithTimes(message, entity, startTime, endTime, extraTime)
    }
}
