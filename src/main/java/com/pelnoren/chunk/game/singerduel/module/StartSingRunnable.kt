/*
 * Captures a start sing message, an optional game entity, the pipeline entity and a start and end
 * time. This lets the module's start sing handling be run later through any Runnable executor.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartSingMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 开唱消息。
 */

internal class StartSingRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameStartSingMessage, private val entity: SingerDuelGameEntity?, private val pipelineEntity: SingerDuelGamePipelineEntity, private val startTime: Long, private val endTime: Long) : Runnable {
    override fun run() {
        // Forwards the captured arguments unchanged; entity may be null.
        module.handleStartSing(message, entity, pipelineEntity, startTime, endTime)
    }
}
