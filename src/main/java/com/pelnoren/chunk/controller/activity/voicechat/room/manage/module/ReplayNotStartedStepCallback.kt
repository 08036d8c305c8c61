/*
 * Delivers a replay step that has not started. The subscriber gets the local player, the counts
 * and a false start flag, and the public vocabulary shows only inside its inclusive time window.
 * There is no start step, talk-again prompt or delay step.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import kotlin.jvm.internal.Ref

class ReplayNotStartedStepCallback(
        private val module: GuessDrawGameModule,
        private val skippedCount: Ref.IntRef,
        private val arg: GuessDrawReplayStatusChangedMessage
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        // A seat number out of range passes a null self through.
        val self = module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1)
        subscriber.onStartReplayStep(self, skippedCount.element, module.players.size, false,
                arg.reason)

        val currentServerTimeMs = module.provideCurrentServerTimeMs()
        val replayPublicVocabularyStartTime = arg.replayPublicVocabularyStartTime
        val replay = arg.replay
        if (currentServerTimeMs in replayPublicVocabularyStartTime..replay) {
            module.showReplayPublicVocabulary()
        }
    }
}
