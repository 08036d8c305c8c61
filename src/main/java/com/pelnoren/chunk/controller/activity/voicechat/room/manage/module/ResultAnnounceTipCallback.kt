/*
 * Shows the Mongolia step with the published score, then the result tip, both taken from one
 * GuessDrawResultMessage. The Mongolia step comes first in each of these result callbacks.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ResultAnnounceTipCallback(private val arg: GuessDrawResultMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        subscriber.onShowAnnounceResultTipStep(arg.finishPublishResultTip)
    }
}
