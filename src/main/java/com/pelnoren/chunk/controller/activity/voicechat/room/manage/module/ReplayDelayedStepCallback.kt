/*
 * Replays a delayed step to a subscriber. It first reports the replay start with the local player,
 * the skipped count and the player total. It then shows the start step, the public vocabulary and
 * the talk-again prompt, each only when its condition holds, and finally shows the delay step. The
 * skipped count is a shared Ref.IntRef, so its value is read when the callback runs, not when it
 * is built.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import kotlin.jvm.internal.Ref

class ReplayDelayedStepCallback(
        private val module: GuessDrawGameModule,
        private val skippedCount: Ref.IntRef,
        private val arg: GuessDrawReplayStatusChangedMessage
) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        // seatNo is 1-based: seat 3 maps to players[2], and seat 0 or a seat past the list gives
        // null instead of throwing.
        val self = module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1)
        // The start flag passed here is false even when reason is 1.
        subscriber.onStartReplayStep(self, skippedCount.element, module.players.size, false, arg.reason)
        if (arg.reason == 1) {
            module.showReplayStart()
        }
        val currentServerTimeMs = module.provideCurrentServerTimeMs()
        val replayPublicVocabularyStartTime = arg.replayPublicVocabularyStartTime
        val replay = arg.replay
        // The range is inclusive: with start 1000 and replay 5000, every time from 1000 through
        // 5000 shows the vocabulary, and if start exceeds replay the range is empty.
        if (currentServerTimeMs in replayPublicVocabularyStartTime..replay) {
            module.showReplayPublicVocabulary()
        }
        // The player is looked up again, and a seat with no player skips the talk-again prompt.
        module.players.getOrNull(module.mSelfStatusRecord.seatNo - 1)?.let {
            if (!it.isDelayed) {
                module.showReplayTalkAgain()
            }
        }
        // This call runs last and runs even when self is null.
        subscriber.onShowDelayReplayStep(self)
    }
}
