/*
 * Immutable snapshot sent when a new round begins: its round position, both team scores and the
 * question to play.
 */
package com.pelnoren.chunk.model.guess.param.song

import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity

/**
 * 新回合开始
 */
class GuessSongRoundStartParam
constructor(
    val playId: String/*游戏id*/,
    val index: Int/*回合数*/,
    val total: Int/*回合总数*/,
    val redScore: Int/*红队得分*/,
    val blueScore: Int/*蓝队得分*/,
    val subject: GuessSongSubjectDetailEntity
)
