/*
 * Runs the start-draw step using only the module's current self and game status records and its
 * player list, since it carries no message.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class StartDrawCallback(private val module: GuessDrawGameModule) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        // The literal true is the only argument that differs from StartDrawWithDrawStartCallback,
        // which passes false with the same module values.
        subscriber.onStartDrawStep(module.mSelfStatusRecord.seatNo, module.mSelfStatusRecord.reallyRole, module.mSelfStatusRecord.gameDisplayRole, module.mGameStatusRecord.subject, module.mSelfStatusRecord.word, true, module.players)
    }
}
