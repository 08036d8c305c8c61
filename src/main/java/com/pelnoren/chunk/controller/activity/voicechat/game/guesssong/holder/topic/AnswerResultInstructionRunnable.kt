/*
 * Applies an answer result: the score update goes to the view at once, then up to three follow-up
 * effects are built and posted through presenter.mModel with staggered delays. The constructor
 * flags decide which consecutive-answer, burning-state and lead-state runnables are made, and
 * their delays are set relative to each other; with a lead shown, lead waits 0 ms, burning 300 ms
 * and consecutive-answer 1230 ms.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity

/**
 * Description : 答案公布指令
 */
class AnswerResultInstructionRunnable(private val presenter: GuessSongTopicPresenter,
                                      var subjectResult: GuessSongSubjectResultParam,
                                      val needAnima: Boolean,
                                      var blueTeamContinuouslyAnswered: GuessSongContinuousEntity?,
                                      var redTeamContinuouslyAnswered: GuessSongContinuousEntity?,
                                      val isShowBlueStateBurning: Boolean,
                                      val isShowRedStateBurning: Boolean,
                                      val isShowBlueAheadScore: Boolean,
                                      val isShowRedAheadScore: Boolean
): Runnable {
    override fun run() {

        presenter.mView.onReceivedTeamScoreUpdated(subjectResult.blueScore, subjectResult.redScore, needAnima)

        var continuouslyAnsweredActionRunnable: RunnableWithDelayTimeMilliseconds? = null
        var continuouslyAnsweredAheadActionRunnable: RunnableWithDelayTimeMilliseconds? = null
        // The consecutive-answer runnable is built only if at least one team has an entity.
        if(blueTeamContinuouslyAnswered!=null || redTeamContinuouslyAnswered!=null){
            continuouslyAnsweredActionRunnable =
                    AnswerResultContinuouslyAnsweredRunnable(presenter,blueTeamContinuouslyAnswered, redTeamContinuouslyAnswered, needAnima)
        }


        //燃烧动画状态更新加入队列
        val hasStateBurning = isShowBlueStateBurning || isShowRedStateBurning
        // The burning runnable is always posted, even when neither team burns; it then reports
        // both flags false with no animation.
        val stateBurningActionRunnable = AnswerResultBurningStateRunnable(presenter, isShowBlueStateBurning, isShowRedStateBurning, needAnima, hasStateBurning)

        if (hasStateBurning && continuouslyAnsweredActionRunnable != null) {
            // Waits 900 ms so the consecutive-answer effect follows the burning effect; this is
            // overwritten below when a lead is shown.
            continuouslyAnsweredActionRunnable.delayTimeMilliseconds = 900L
        }
        if(isShowBlueAheadScore || isShowRedAheadScore){
            if(continuouslyAnsweredActionRunnable != null){
                // This is checked after the burning case, so 1230 ms wins; for example, burning
                // plus a lead gives lead 0, burning 300 and consecutive-answer 1230.
                continuouslyAnsweredActionRunnable.delayTimeMilliseconds = 1230L
            }
            stateBurningActionRunnable.delayTimeMilliseconds = 300L
            continuouslyAnsweredAheadActionRunnable = AnswerResultAheadStateRunnable(presenter, isShowBlueAheadScore, isShowRedAheadScore, needAnima)
        }

        //把Runnable加到消息队列
        continuouslyAnsweredActionRunnable?.let {
            // Each task is posted with its own delay field.
            presenter.mModel.requestRunDelayedTask(it.delayTimeMilliseconds, it)
        }
        presenter.mModel.requestRunDelayedTask(stateBurningActionRunnable.delayTimeMilliseconds, stateBurningActionRunnable)
        continuouslyAnsweredAheadActionRunnable?.let {
            presenter.mModel.requestRunDelayedTask(it.delayTimeMilliseconds, it)
        }
    }
}
