/*
 * Runs the start-vote step with the player's own entry from the module's player list and the time
 * left before vote submission closes.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class StartVoteCallback(private val module: GuessDrawGameModule, private val arg: GuessDrawVoteStatusChangedMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        // Seats are treated as 1-based, so seat 3 reads index 2 and an out-of-range seat gives
        // null. The time is not floored, so a passed deadline yields a negative value.
        subscriber.onStartVoteStep(module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1), arg.finishVoteSubmit - module.provideCurrentServerTimeMs())
    }
}
