/*
 * Subscription handle returned by GuessDrawMemberModel.subscribeGame that tracks and tears down
 * the model's single game subscriber.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

internal class GameSubscription(observer: GuessDrawMemberModel, subscriber: GuessDrawMemberContract.IModel.GuessDrawGameSubscriber) : SubscriptionImpl<GuessDrawMemberModel, GuessDrawMemberContract.IModel.GuessDrawGameSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessDrawMemberModel, subscriber: GuessDrawMemberContract.IModel.GuessDrawGameSubscriber): Boolean {
        // Reports unsubscribed once the model's stored subscriber no longer equals this one, for
        // example after it was cleared or replaced by a later subscribeGame.
        return observer.mGameSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawMemberModel, subscriber: GuessDrawMemberContract.IModel.GuessDrawGameSubscriber) {
        observer.mGameSubscriber = null
        observer.mInnerGameSubscription?.unsubscribe()
        observer.mInnerGameSubscription = null
    }
}
