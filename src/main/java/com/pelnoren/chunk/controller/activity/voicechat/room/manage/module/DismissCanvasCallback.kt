/*
 * Wraps a vote-status message and, when a subscriber is invoked, passes the message's
 * finishClosePaletteTimestamp to onDismissCanvasStep as it is, without turning it into a remaining
 * duration.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class DismissCanvasCallback(private val arg: GuessDrawVoteStatusChangedMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onDismissCanvasStep(arg.finishClosePaletteTimestamp)
    }
}
