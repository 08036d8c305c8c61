/*
 * Wraps a select song changed message, an optional game entity, the pipeline entity and a start
 * and end time in a Runnable. It later invokes the module's song selection change handler with
 * exactly these values.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameSelectSongChangedMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 选歌变更消息。
 */

internal class SelectSongChangedRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameSelectSongChangedMessage, private val entity: SingerDuelGameEntity?, private val pipelineEntity: SingerDuelGamePipelineEntity, private val startTime: Long, private val endTime: Long) : Runnable {
    override fun run() {
        // Delegates directly to the module, passing a null entity through unchanged.
        module.handleSelectSongChanged(message, entity, pipelineEntity, startTime, endTime)
    }
}
