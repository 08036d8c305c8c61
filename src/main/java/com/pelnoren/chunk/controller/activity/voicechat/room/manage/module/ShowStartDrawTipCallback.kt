/*
 * Forwards a status-changed message's finishDisplayDrawTip to the subscriber's start-draw-tip
 * step.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ShowStartDrawTipCallback(private val arg: GuessDrawStatusChangedMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        // let only binds the message as it, and the timestamp goes through as a raw deadline
        // rather than a duration.
        arg.let { subscriber.onShowStartDrawTipStep(it.finishDisplayDrawTip) }
    }
}
