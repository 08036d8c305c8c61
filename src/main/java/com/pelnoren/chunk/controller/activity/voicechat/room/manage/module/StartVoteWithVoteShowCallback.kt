/*
 * Runs the same start-vote step as StartVoteCallback, using seatNo minus 1 for the player lookup
 * and unfloored remaining vote time. When the message reason is 1, it then asks the module to show
 * the vote start.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class StartVoteWithVoteShowCallback(private val module: GuessDrawGameModule, private val arg: GuessDrawVoteStatusChangedMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onStartVoteStep(module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1), arg.finishVoteSubmit - module.provideCurrentServerTimeMs())
        // Other reasons skip showVoteStart, and the subscriber step is always delivered before it.
        if (arg.reason == 1) {
            module.showVoteStart()
        }
    }
}
