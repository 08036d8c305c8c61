/*
 * Captures a grab card result message with its game entity, pipeline entity, the grabbed card, a
 * start and end time and a completion callback. When run, it hands all of these to the module's
 * grab card result handler.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardResultMessage
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 抢牌结果消息。
 */

internal class GrabCardResultRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameGrabCardResultMessage, private val entity: SingerDuelGameEntity?, private val pipelineEntity: SingerDuelGamePipelineEntity, private val card: SingerDuelCard, private val startTime: Long, private val endTime: Long, private val onComplete: Runnable) : Runnable {
    override fun run() {
        // onComplete is passed to the module and is not run here, so whether and when it fires
        // depends on handleGrabCardResult.
        module.handleGrabCardResult(message, entity, pipelineEntity, card, startTime, endTime, onComplete)
    }
}
