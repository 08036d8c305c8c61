/*
 * Wraps a team burning-state update for the view in a runnable whose zero starting delay a
 * scheduler may raise.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds

/**
 *Description : 燃烧状态动画加入队列
 */
class AnswerResultBurningStateRunnable(private val presenter: GuessSongTopicPresenter,
                                       val isShowBlueStateBurning: Boolean,
                                       val isShowRedStateBurning: Boolean,
                                       val needAnima: Boolean,
                                       val hasStateBurning: Boolean
): RunnableWithDelayTimeMilliseconds(0)  {
    override fun run() {
        // Animation plays only when needAnima and hasStateBurning are both true; for example,
        // needAnima true with hasStateBurning false sends false.
        presenter.mView.onReceivedTeamBurningStateUpdated(isShowBlueStateBurning, isShowRedStateBurning, (needAnima && hasStateBurning))

    }
}
