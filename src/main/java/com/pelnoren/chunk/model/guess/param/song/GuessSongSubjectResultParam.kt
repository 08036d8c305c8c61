/*
 * Carries the result of a buzz-in question: scores, streak, score changes, previous question,
 * reason and unanswered answer numbers. At construction it derives whether the answer was textual,
 * and hasCorrect returns true only when reason equals 2.
 */
package com.pelnoren.chunk.model.guess.param.song

import android.util.SparseIntArray
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity
import com.pelnoren.chunk.model.guess.song.GuessSongScoreChangeEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectEntity

/**
 * 题目抢答结果
 */
class GuessSongSubjectResultParam
constructor(
    val playId: String/*游戏id*/,
    val index: Int/*回合数*/,
    val total: Int/*回合总数*/,
    val redScore: Int/*红队得分*/,
    val blueScore: Int/*蓝队得分*/,
    val stateCombustion: String/*燃烧状态*/,
    val overtake: String/*红蓝队领先状态*/,
    val continuous: GuessSongContinuousEntity?/*连续命中*/,
    val changeScores: Array<GuessSongScoreChangeEntity>?,/*分数变化列表，空为未答题*/
    val lastSubject: GuessSongSubjectEntity?/*上一题题目（无则首次答题）*/,
    @VoiceChatRoomConfig.GuessSong.SubjectChangeReason
    val reason: Int/*公布结果原因*/,
    val leftShowTimeMs: Long/*剩余小结时间*/,
    val notAnswered: SparseIntArray?/*未答题答案号数组key=答案号，value=答案号是否一个人，1：是，0：不是*/
) {
    // Null when changeScores is null, false when it is empty, otherwise the isTextAnswer of the
    // last entry.
    var isTextAnswer: Boolean? = null

    init {
        if (null == changeScores) {
            isTextAnswer = null
        } else {
            if (changeScores.isNotEmpty()) {
                // 以最后一条分数变化为准
                changeScores.forEach {
                    if (it.isTextAnswer) {
                        isTextAnswer = true
                    } else {
                        isTextAnswer = false
                    }
                }
            } else {
                // A present but empty list gives false, which keeps it distinct from the null
                // case.
                isTextAnswer = false
            }
        }
    }

    /**
     * 是否答对了
     */
    fun hasCorrect(): Boolean = 2 == reason
}
