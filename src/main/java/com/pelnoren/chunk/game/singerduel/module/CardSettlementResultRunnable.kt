/*
 * Wraps a card settlement result message, the game entity, the pipeline entity and the results
 * array in a Runnable. This lets the module's settlement handling be queued and executed later
 * with the captured arguments.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameCardSettlementResultMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity

/**
 * 牌结算结果消息。
 */

internal class CardSettlementResultRunnable(private val module: SingerDuelGameModule, private val message: SingerDuelGameCardSettlementResultMessage, private val entity: SingerDuelGameEntity?, private val pipelineEntity: SingerDuelGamePipelineEntity, private val results: IntArray) : Runnable {
    override fun run() {
        // Passes all captured values unchanged to the module; entity may be null and is forwarded
        // as is.
        module.handleCardSettlementResult(message, entity, pipelineEntity, results)
    }
}
