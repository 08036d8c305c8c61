/*
 * Shows the Mongolia step with the published score, then announces scores for the module's player
 * list against that same score. The list is read when the callback runs, not when it is built.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ResultMongoliaScoresCallback(
        private val arg: GuessDrawResultMessage,
        private val module: GuessDrawGameModule
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        subscriber.onAnnounceScoresStep(module.players, arg.finishPublishScore)
    }
}
