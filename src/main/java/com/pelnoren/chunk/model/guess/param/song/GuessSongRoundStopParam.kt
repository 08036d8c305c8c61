/*
 * Immutable data for the end of a round, with its remaining display time.
 */
package com.pelnoren.chunk.model.guess.param.song

class GuessSongRoundStopParam
constructor(
    val playId: String/*游戏id*/,
    val index: Int/*回合数*/,
    val total: Int/*回合总数*/,
    val roundStopLeftShowTimeMs: Long
)
