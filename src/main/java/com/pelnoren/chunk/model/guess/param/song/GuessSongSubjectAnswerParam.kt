package com.pelnoren.chunk.model.guess.param.song

import com.pelnoren.chunk.model.guess.song.GuessSongSeatEntity

/**
 * 题目抢答开始
 */
class GuessSongSubjectAnswerParam
/**
 * A null randomGrabUsers means normal mode; otherwise it lists the users whose main prize is being
 * grabbed.
 */
constructor(
    val playId: String/*游戏id*/,
    val index: Int/*回合数*/,
    val total: Int/*回合总数*/,
    val actor: String/*抢答阵营（red、blue）*/,
    val actorSeatNo: Int/*抢答麦位*/,
    val actorUserId: Int/*抢答用户*/,
    val answerStartTimeMs: Long/*答题开始时间*/,
    val answerEndTimeMs: Long/*答题剩余结束时间*/,
    val randomGrabUsers: Array<GuessSongSeatEntity>?/*被抢主奖用户列表，空为普通模式*/
)
