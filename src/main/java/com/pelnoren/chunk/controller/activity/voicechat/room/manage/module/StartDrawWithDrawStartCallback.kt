/*
 * Runs the start-draw step from the module's current records with the flag set to false. Then, if
 * the status message's reason is 1, it asks the module to show the draw start.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class StartDrawWithDrawStartCallback(private val module: GuessDrawGameModule, private val arg: GuessDrawStatusChangedMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onStartDrawStep(module.mSelfStatusRecord.seatNo, module.mSelfStatusRecord.reallyRole, module.mSelfStatusRecord.gameDisplayRole, module.mGameStatusRecord.subject, module.mSelfStatusRecord.word, false, module.players)
        // With any reason other than 1, only the step is delivered. showDrawStart always runs
        // after the subscriber call.
        if (arg.reason == 1) {
            module.showDrawStart()
        }
    }
}
