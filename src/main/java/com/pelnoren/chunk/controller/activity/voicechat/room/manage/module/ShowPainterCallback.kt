/*
 * Runs the show-painter step for a subscriber. While the display window is still open, it also
 * asks the module to show the artist identity for the painter's seat.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ShowPainterCallback(private val arg: GuessDrawTurnStartMessage, private val module: GuessDrawGameModule) : GameStepSubscribeCallback{
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowPainterStep(arg.seatNoOfPainter, arg.finishDisplayPainter)
        // The identity is shown only if finishDisplayPainter is still ahead of server time. An
        // equal or past deadline skips it, although the subscriber has already received the step.
        if (arg.finishDisplayPainter - module.provideCurrentServerTimeMs() > 0L) {
            module.showArtistIdentity(arg.seatNoOfPainter)
        }
    }
}
