/*
 * Runs the result-announcement step for one subscriber in two calls: first the score announcement
 * with finishPublishScore, then the player's own result built from the seat status captured at
 * construction and the message's settlement users.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity

class OwnGameResultStepCallback(private val arg: GuessDrawResultMessage, private val selfSeatPlayStatus: GuessDrawPlayersEntity) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        // This call comes second, after the score step, and passes finishPublishResult as it is.
        subscriber.onAnnounceOwnGameResultStep(selfSeatPlayStatus, arg.settlementUsers, arg.finishPublishResult)
    }
}
