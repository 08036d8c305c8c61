/*
 * Shows the replay tip carried by the message, then shows the public vocabulary when the module's
 * server time falls within the message's window, with both ends included.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

class ReplayTipStepCallback(
    private val arg: GuessDrawReplayStatusChangedMessage,
    private val module: GuessDrawGameModule
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowReplayTipStep(arg.replayTip)
        val currentServerTimeMs = module.provideCurrentServerTimeMs()
        val replayPublicVocabularyStartTime = arg.replayPublicVocabularyStartTime
        val replay = arg.replay
        // With start 2000 and replay 2000, only a time of exactly 2000 matches.
        if (currentServerTimeMs in replayPublicVocabularyStartTime..replay) {
            module.showReplayPublicVocabulary()
        }
    }
}
