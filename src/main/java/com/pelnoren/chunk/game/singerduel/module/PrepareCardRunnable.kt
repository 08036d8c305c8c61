/*
 * Wraps a prepare card request in a Runnable: a force flag, the message, a game entity, the
 * pipeline entity and start, end, delay and extra times. Unlike most sibling runnables, the entity
 * here is non-null by type.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 准备牌消息。
 */

internal class PrepareCardRunnable(private val force: Boolean, private val module: SingerDuelGameModule, private val message: SingerDuelGamePrepareCardMessage, private val entity: SingerDuelGameEntity, private val pipelineEntity: SingerDuelGamePipelineEntity, private val startTime: Long, private val endTime: Long, private val delayTime: Long, private val extraTime: Long) : Runnable {
    override fun run() {
        // Passes force first and the four time values in start, end, delay, extra order, matching
        // the handler's parameter order.
        module.handlePrepareCard(force, message, entity, pipelineEntity, startTime, endTime, delayTime, extraTime)
    }
}
