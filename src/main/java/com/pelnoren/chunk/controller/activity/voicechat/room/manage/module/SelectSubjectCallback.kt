/*
 * Runs the subject-selection step, giving the subscriber the player's own seat, the painter's
 * seat, the offered subjects and the time left to choose.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class SelectSubjectCallback( private val module: GuessDrawGameModule, private val arg: GuessDrawTurnStartMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        // Remaining time is finishSelectSubject minus server time, floored at zero: a deadline of
        // 10000 against a server time of 7500 gives 2500, and a passed deadline gives 0.
        subscriber.onSelectSubjectStep(module.mSelfStatusRecord.seatNo, arg.seatNoOfPainter, arg.subjects, 0L.coerceAtLeast(arg.finishSelectSubject - module.provideCurrentServerTimeMs()))
    }
}
