/*
 * Makes the same two calls as ResultMongoliaScoresCallback: the Mongolia step with the published
 * score, then the score announcement over the module's players as they stand at callback time.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ResultScoresCallback(
    private val arg: GuessDrawResultMessage,
    private val module: GuessDrawGameModule
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        subscriber.onAnnounceScoresStep(module.players, arg.finishPublishScore)
    }
}
