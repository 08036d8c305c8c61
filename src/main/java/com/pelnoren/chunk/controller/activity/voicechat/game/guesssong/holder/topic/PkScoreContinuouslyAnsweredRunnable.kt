/*
 * Delivers both teams' consecutive-answer entities to the presenter's view when run, starting at a
 * zero delay that a scheduler may raise before posting.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity

/**
 *Description : 多次答题动画加入队列
 */
class PkScoreContinuouslyAnsweredRunnable(private val presenter: GuessSongTopicPresenter,
                                          var blueTeamContinuouslyAnswered: GuessSongContinuousEntity?,
                                          var redTeamContinuouslyAnswered: GuessSongContinuousEntity?):
                                        RunnableWithDelayTimeMilliseconds(0){
    override fun run() {
        // Either entity may be null; animation is always turned off, unlike
        // AnswerResultContinuouslyAnsweredRunnable.
        presenter.mView.onReceivedTeamContinuouslyAnsweredStateUpdate(blueTeamContinuouslyAnswered, redTeamContinuouslyAnswered, false)
    }
}
