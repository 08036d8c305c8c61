package com.pelnoren.chunk.model.guess.param.song

import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity

/**
 * 同步消息
 */
class GuessSongSyncParam
/**
 * Carries the current scores and lead state, so a client can rebuild the round from this message
 * alone.
 */
constructor(
    val playId: String/*游戏id*/,
    val index: Int/*回合数*/,
    val total: Int/*回合总数*/,
    val redScore: Int/*红队得分*/,
    val blueScore: Int/*蓝队得分*/,
    val stateCombustion: String/*燃烧状态*/,
    val overtake: String/*反超状态*/,
    val continuous: GuessSongContinuousEntity?/*连续命中*/
)
