/*
 * Forwards the finish tip from a GuessDrawFinishedMessage to a GuessDrawGameStepSubscriber when
 * the subscription callback runs.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawFinishedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class GuessDrawFinishedCallback(private val arg: GuessDrawFinishedMessage) : GameStepSubscribeCallback {
    /**
     * The message is captured at construction and the subscriber arrives later, so one callback
     * can be delivered to any subscriber.
     */
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.callbackDisplayGameOverTip(arg.displayFinishTip)
    }
}
