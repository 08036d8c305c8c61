/*
 * Captures a player dying message, an optional game entity, the pipeline entity and a start and
 * end time in a Runnable. This lets the module's player dying handling be executed later with
 * those exact values.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerDyingMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 玩家即将要死消息。
 */

internal class PlayerDyingRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGamePlayerDyingMessage, private val entity: SingerDuelGameEntity?, private val pipelineEntity: SingerDuelGamePipelineEntity, private val startTime: Long, private val endTime: Long) : Runnable {
    override fun run() {
        // Delegates straight to the module; a null entity is forwarded as is.
        module.handlePlayerDying(message, entity, pipelineEntity, startTime, endTime)
    }
}
