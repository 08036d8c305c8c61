/*
 * Links the main guess-draw subscriber to the GuessDrawAreaModel and owns the model's five inner
 * subscriptions: guess-draw, game step, seat play status, self status, and the second seat-status
 * one. The handle is live only while the model's subscriber slot still holds its subscriber.
 * Unsubscribing empties the slot, then cancels and clears each inner subscription in turn.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

class GuessDrawSubscription(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber) : SubscriptionImpl<GuessDrawAreaModel, GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber): Boolean {
        // This is true once the slot has been cleared or taken over by another subscriber.
        return observer.mGuessDrawSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber) {
        observer.mGuessDrawSubscriber = null
        // Each inner subscription is cancelled before its field is nulled; the safe calls skip
        // fields that were never set.
        observer.mInnerGuessDrawSubscription?.unsubscribe()
        observer.mInnerGuessDrawSubscription = null
        observer.mInnerGuessDrawGameStepSubscription?.unsubscribe()
        observer.mInnerGuessDrawGameStepSubscription = null
        observer.mInnerSeatPlayStatusSubscription?.unsubscribe()
        observer.mInnerSeatPlayStatusSubscription = null
        observer.mInnerSelfStatusSubscription?.unsubscribe()
        observer.mInnerSelfStatusSubscription = null
        observer.mInnerSubscribeSeatPlayStatus?.unsubscribe()
        observer.mInnerSubscribeSeatPlayStatus = null
    }

}
