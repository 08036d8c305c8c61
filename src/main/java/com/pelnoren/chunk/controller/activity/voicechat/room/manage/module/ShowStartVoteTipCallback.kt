/*
 * Forwards a vote-status message's finishDisplayVoteTip to the subscriber's start-vote-tip step.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ShowStartVoteTipCallback(private val arg: GuessDrawVoteStatusChangedMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        // let only binds the message as it, and the timestamp goes through as a raw deadline
        // rather than a duration.
        arg.let { subscriber.onShowStartVoteTipStep(it.finishDisplayVoteTip) }
    }
}
