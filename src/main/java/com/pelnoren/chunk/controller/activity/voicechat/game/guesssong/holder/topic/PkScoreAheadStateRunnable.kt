/*
 * Sends a team-lead state update to the presenter's view when run, using a zero starting delay
 * that a scheduler may change.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds

/**
 *Description : 领先状态动画加入队列
 */
class PkScoreAheadStateRunnable(private val presenter: GuessSongTopicPresenter,
                                val isShowBlueAheadScore: Boolean,
                                val isShowRedAheadScore: Boolean):RunnableWithDelayTimeMilliseconds(0) {
    override fun run() {
        // Animation is always off here.
        presenter.mView.onReceivedTeamAheadStateUpdated(isShowBlueAheadScore, isShowRedAheadScore, false)
    }
}
