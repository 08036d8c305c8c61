/*
 * Delivers a general replay step. It reports the replay to the subscriber with a false start flag
 * and shows the public vocabulary inside its time window. It then prompts the local player to talk
 * again unless that player is marked delayed, and shows the delay step. Unlike the delayed-step
 * callback, it never shows the start step.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import kotlin.jvm.internal.Ref

class ReplayStepCallback(
        private val module: GuessDrawGameModule,
        private val skippedCount: Ref.IntRef,
        private val arg: GuessDrawReplayStatusChangedMessage
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        val self = module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1)
        subscriber.onStartReplayStep(self, skippedCount.element, module.players.size, false,
                arg.reason)
        val currentServerTimeMs = module.provideCurrentServerTimeMs()
        val replayPublicVocabularyStartTime = arg.replayPublicVocabularyStartTime
        val replay = arg.replay
        if (currentServerTimeMs in replayPublicVocabularyStartTime..replay) {
            module.showReplayPublicVocabulary()
        }
        // This is skipped when the seat has no player, so a missing self gets no prompt but still
        // reaches the delay step below.
        module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1)?.let {
            if (!it.isDelayed) {
                module.showReplayTalkAgain()
            }
        }
        subscriber.onShowDelayReplayStep(self)
    }
}
