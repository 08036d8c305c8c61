/*
 * Shows the Mongolia step with the published score, then the vote results for the module's player
 * list. The list is read when the subscriber is called, not when the callback is constructed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ResultVoteResultsCallback(
    private val arg: GuessDrawResultMessage,
    private val module: GuessDrawGameModule
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        subscriber.onShowVoteResultsStep(module.players)
    }
}
