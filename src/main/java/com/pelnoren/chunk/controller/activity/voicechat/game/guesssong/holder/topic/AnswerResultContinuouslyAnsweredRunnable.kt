/*
 * Delivers the blue and red teams' consecutive-answer entities to the presenter's view when run;
 * it starts at zero delay, and AnswerResultInstructionRunnable raises that delay when burning or
 * lead effects come first.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity

/**
 * Description : 多次答题动画加入队列
 */
class AnswerResultContinuouslyAnsweredRunnable(private val presenter: GuessSongTopicPresenter,
                                               var blueTeamContinuouslyAnswered: GuessSongContinuousEntity?,
                                               var redTeamContinuouslyAnswered: GuessSongContinuousEntity?,
                                               val needAnima: Boolean) : RunnableWithDelayTimeMilliseconds(0) {
    override fun run() {
        // Either entity may be null and is passed as is.
        presenter.mView.onReceivedTeamContinuouslyAnsweredStateUpdate(blueTeamContinuouslyAnswered, redTeamContinuouslyAnswered, needAnima)
    }
}
