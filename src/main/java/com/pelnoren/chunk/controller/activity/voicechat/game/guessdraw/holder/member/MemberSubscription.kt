/*
 * Ties the model's member subscriber to a subscription handle. The handle counts as unsubscribed
 * once the model holds a different subscriber or none. Unsubscribing clears the subscriber and
 * tears down the model's inner member subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

internal class MemberSubscription(
    observer: GuessDrawMemberModel,
    subscriber: GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber
) : SubscriptionImpl<GuessDrawMemberModel, GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber>(observer, subscriber) {

    override fun isUnsubscribed(
        observer: GuessDrawMemberModel,
        subscriber: GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber
    ): Boolean = observer.mMemberSubscriber != subscriber


    override fun unsubscribe(
        observer: GuessDrawMemberModel,
        subscriber: GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber
    ) {
        observer.mMemberSubscriber = null
        // The inner subscription is released together with the subscriber.
        observer.mInnerMemberSubscription?.unsubscribe()
        observer.mInnerMemberSubscription = null
    }
}
