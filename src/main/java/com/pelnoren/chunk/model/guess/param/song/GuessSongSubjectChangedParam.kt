/*
 * Immutable data for a question switch, with a flag saying whether the switch was caused by a
 * timeout.
 */
package com.pelnoren.chunk.model.guess.param.song

import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity

/**
 * 题目切换
 */
class GuessSongSubjectChangedParam
constructor(
    val playId: String/*游戏id*/,
    val index: Int/*回合数*/,
    val total: Int/*回合总数*/,
    val subject: GuessSongSubjectDetailEntity,
    val isChangeReasonTimeout: Boolean
)
