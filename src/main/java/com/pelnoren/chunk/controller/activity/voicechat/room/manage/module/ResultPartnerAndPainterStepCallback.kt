/*
 * Runs the result step that shows the partner and painter compositions. It first calls the
 * score-announcement step, then calls the compositions step with the painter's word, the
 * settlement users and the sorted voted users.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity

import kotlin.jvm.internal.Ref

/**
 * painterWord is a shared Ref, so its element is read when the callback runs, not when the
 * callback is built.
 */
class ResultPartnerAndPainterStepCallback(private val arg: GuessDrawResultMessage, private val painterWord: Ref.ObjectRef<GuessDrawWordEntity?>, private val sortVotedUsers: Array<GuessDrawUserEntity>?) : GameStepSubscribeCallback {
    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
        subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
        // The flag is true only when sortVotedUsers is non-null and non-empty, so null and an
        // empty array both give false.
        subscriber.onShowPartnerAndPainterCompositionsStep(painterWord.element, arg.settlementUsers, sortVotedUsers, (sortVotedUsers?.size ?: 0) != 0, arg.finishDisplayPartnerAndPainter)
    }
}
