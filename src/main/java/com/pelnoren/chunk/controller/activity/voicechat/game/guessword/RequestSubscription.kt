/*
 * Links a request subscriber to the model; the subscription counts as ended when the model's
 * request subscriber differs from it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

class RequestSubscription(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameRequestSubscriber) : SubscriptionImpl<GuessWordGameModel, GuessWordGameContract.IModel.GuessWordGameRequestSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameRequestSubscriber): Boolean {
        return observer.mRequestSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameRequestSubscriber) {
        // Only the field is cleared, since this model field has no inner subscription to end.
        observer.mRequestSubscriber = null
    }
}
