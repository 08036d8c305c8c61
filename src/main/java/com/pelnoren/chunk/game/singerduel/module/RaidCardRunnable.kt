/*
 * Captures a raid card message, an optional game entity, the pipeline entity and a start and end
 * time. This lets the module's raid card handling run later from a queue or scheduler.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameRaidCardMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 出牌消息。
 */

internal class RaidCardRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameRaidCardMessage, private val entity: SingerDuelGameEntity?, private val pipelineEntity: SingerDuelGamePipelineEntity, private val startTime: Long, private val endTime: Long) : Runnable {
    override fun run() {
        // Forwards each captured value unchanged; entity may be null.
        module.handleRaidCard(message, entity, pipelineEntity, startTime, endTime)
    }
}
