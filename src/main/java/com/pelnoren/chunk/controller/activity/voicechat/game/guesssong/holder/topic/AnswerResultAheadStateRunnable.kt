/*
 * Wraps one team-lead state update for the presenter's view in a runnable whose delay starts at
 * zero, so a scheduler can set delayTimeMilliseconds before queuing it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds

/**
 *Description : 领先状态动画加入队列
 */
class AnswerResultAheadStateRunnable(private val presenter: GuessSongTopicPresenter,
                                     val isShowBlueAheadScore: Boolean,
                                     val isShowRedAheadScore: Boolean,
                                     val needAnima: Boolean
) : RunnableWithDelayTimeMilliseconds(0) {
    override fun run() {
        // Both flags and needAnima pass through unchanged.
        presenter.mView.onReceivedTeamAheadStateUpdated(isShowBlueAheadScore, isShowRedAheadScore, needAnima)
    }
}
