/*
 * Links a painting subscriber to the GuessDrawAreaModel. The handle counts as unsubscribed once
 * the model's painting subscriber slot holds something else. Unsubscribing empties that slot and
 * cancels, then clears, the model's inner painting subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

class GuessDrawPaintingSubscription(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber) : SubscriptionImpl<GuessDrawAreaModel, GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber): Boolean {
        // This is true when the slot is null or holds a newer subscriber, so an old handle cannot
        // be mistaken for the current one.
        return observer.mGuessDrawPaintingSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber) {
        observer.mGuessDrawPaintingSubscriber = null
        // The safe call skips the step when no inner subscription was ever set.
        observer.mInnerGuessDrawPaintingSubscription?.unsubscribe()
        observer.mInnerGuessDrawPaintingSubscription = null
    }
}
