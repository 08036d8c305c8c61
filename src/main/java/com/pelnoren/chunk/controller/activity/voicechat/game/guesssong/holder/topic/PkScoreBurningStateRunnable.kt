/*
 * Sends a team burning-state update to the view when run; the flags are private and the delay
 * starts at zero.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds

/**
 *Description : 燃烧状态动画加入队列
 */
class PkScoreBurningStateRunnable(private val presenter: GuessSongTopicPresenter,
                                  private val isShowBlueStateBurning: Boolean,
                                  private val isShowRedStateBurning: Boolean): RunnableWithDelayTimeMilliseconds(0)  {
    override fun run() {
        // Always requests no animation, unlike the answer-result variant.
        presenter.mView.onReceivedTeamBurningStateUpdated(isShowBlueStateBurning, isShowRedStateBurning, false)

    }
}
