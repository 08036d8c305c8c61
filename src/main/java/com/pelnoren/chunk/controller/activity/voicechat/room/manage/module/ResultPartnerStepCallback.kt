/*
 * Runs the partner-announcement result step. It calls the score-announcement step with
 * finishPublishScore, then announces finialPartner with finishPublishPartner and the seat number
 * fixed at construction.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity

class ResultPartnerStepCallback(private val arg: GuessDrawResultMessage, private val finialPartner: GuessDrawPlayersEntity, private val randomSeatNo: Int) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        // randomSeatNo is captured when the callback is built, so each subscriber this object is
        // run against receives the same seat.
        subscriber.onAnnouncePartnerStep(finialPartner, arg.finishPublishPartner, randomSeatNo)
    }
}
