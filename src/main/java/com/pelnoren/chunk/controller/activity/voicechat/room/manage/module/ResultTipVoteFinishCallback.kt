/*
 * Shows the Mongolia step with the published score, then the vote-finish tip. Both values come
 * from the result message captured at construction, so no module is needed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ResultTipVoteFinishCallback(private val arg: GuessDrawResultMessage) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        subscriber.onShowFinishVoteTipStep(arg.finishDisplayVoteFinishTip)
    }
}
