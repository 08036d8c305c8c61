/*
 * Carries one game process snapshot: its room, play, turn, seat and timing values, plus nullable
 * parameter slots for each stage. The three comparison methods nest, each adding fields to the
 * previous check, so callers can tell whether an update belongs to the same round, pipeline or
 * process.
 */
package com.pelnoren.chunk.game.singerduel.entity.process.game

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

class SingerDuelGameProcessParams(
    val roomId: String?,
    val playId: String?,
    val turn: Int,
    val roundUserSeatIndex: Int,
    @SingerDuelConfig.GameProcess val gameProcess: Int,
    val pipelineId: Int,
    val startTimeMillis: Long,
    val finishTimeMillis: Long,
    val maxTimeMillis: Long
) {
    /**
     * All stage slots start null, and the constructor assigns none of them.
     */
    var startingProcessParams: GameProcessParams.StartingProcessParams? = null
    var shufflingProcessParams: GameProcessParams.ShufflingProcessParams? = null
    var turnStartProcessParams: GameProcessParams.TurnStartProcessParams? = null
    var playingProcessParams: GameProcessParams.PlayingProcessParams? = null
    var discardingProcessParams: GameProcessParams.DiscardingProcessParams? = null
    var dyingProcessParams: GameProcessParams.DyingProcessParams? = null
    var finishingProcessParams: GameProcessParams.FinishingProcessParams? = null

    fun isSamePlayRound(
        roomId: String?,
        playId: String?
    ): Boolean {
        // Uses `==` on nullable strings, so two null room ids count as equal.
        return this.roomId == roomId && this.playId == playId
    }

    fun isSamePipeline(roomId: String?, playId: String?, pipelineId: Int): Boolean {
        return this.roomId == roomId && this.playId == playId && this.pipelineId == pipelineId
    }

    /**
     * A null argument yields false. The turn, seat index and timestamps are not compared, so two
     * snapshots with equal room, play, pipeline and process but turns 2 and 3 still match.
     */
    fun isSameGameProcess(another: SingerDuelGameProcessParams?): Boolean {
        return another != null &&
            this.isSamePipeline(another.roomId, another.playId, another.pipelineId) &&
            this.gameProcess == another.gameProcess
    }

}
