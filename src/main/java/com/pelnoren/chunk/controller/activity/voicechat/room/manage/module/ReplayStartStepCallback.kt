/*
 * Delivers the replay start step. The subscriber gets the local player, the skipped count and the
 * player total, and the start flag is true only when the message reason is 1. That is also the
 * only case in which the module shows its start step. The public vocabulary follows when the
 * server time lies in its inclusive window.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import kotlin.jvm.internal.Ref

class ReplayStartStepCallback(
        private val module: GuessDrawGameModule,
        private val skippedCount: Ref.IntRef,
        private val arg: GuessDrawReplayStatusChangedMessage
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        val self = module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1)
        // With reason 1, this passes true and shows the start step below; reason 2 passes false
        // and skips it.
        subscriber.onStartReplayStep(self, skippedCount.element,
                module.players.size, arg.reason == 1,
                arg.reason)
        if (arg.reason == 1) {
            module.showReplayStart()
        }

        val currentServerTimeMs = module.provideCurrentServerTimeMs()
        val replayPublicVocabularyStartTime = arg.replayPublicVocabularyStartTime
        val replay = arg.replay
        if (currentServerTimeMs in replayPublicVocabularyStartTime..replay) {
            module.showReplayPublicVocabulary()
        }
    }
}
