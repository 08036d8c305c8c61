/*
 * Forwards each tick of a countdown for a non-self actor to the presenter's view, always reporting
 * the actor as offline.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import com.pelnoren.chunk.controller.activity.room.tools.TimeMillisCountDownTask

/**
 * description ： 非自己的表演者离线时的倒计时监听
 */
class NotSelfActorOnlineCountDownListener(private val presenter: GuessWordGamePresenter): TimeMillisCountDownTask.TimeCountDownListener {
    override fun onTimeCountDown(remainderTime: Long) {
        // Passes the remaining time straight through, for example 4200 ms left, shown as offline
        // with 4200.
        presenter.mView.onReceivedNotSelfActorOnlineStatusChanged(false, remainderTime)
    }

    override fun onTimeCompleted() {
        // On completion the view gets offline with 0, ending the countdown display.
        presenter.mView.onReceivedNotSelfActorOnlineStatusChanged(false, 0L)
    }
}
