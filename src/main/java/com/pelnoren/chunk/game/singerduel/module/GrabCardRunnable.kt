/*
 * Wraps a grab card message, an optional game entity, the pipeline entity and a start and end time
 * in a Runnable. This lets the module's grab card handling be scheduled and run later.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 抢牌消息。
 */

internal class GrabCardRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameGrabCardMessage, private val entity: SingerDuelGameEntity?, private val pipelineEntity: SingerDuelGamePipelineEntity, private val startTime: Long, private val endTime: Long) : Runnable {
    override fun run() {
        // Forwards each captured value unchanged, with entity possibly null.
        module.handleGrabCard(message, entity, pipelineEntity, startTime, endTime)
    }
}
