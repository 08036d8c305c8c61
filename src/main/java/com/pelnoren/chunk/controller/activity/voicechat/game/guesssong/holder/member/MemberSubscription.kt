/*
 * Binds a member subscriber to the model so it can be cancelled later. The subscription counts as
 * ended once the model's mMemberSubscriber is no longer this subscriber, for example after another
 * subscriber has replaced it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

internal class MemberSubscription(
    observer: GuessSongMemberModel,
    subscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber
) : SubscriptionImpl<GuessSongMemberModel, GuessSongMemberContract.IModel.ChatRoomMemberSubscriber>(observer, subscriber) {
    protected override fun isUnsubscribed(
        observer: GuessSongMemberModel,
        subscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber
    ): Boolean {
        return observer.mMemberSubscriber != subscriber
    }

    protected override fun unsubscribe(
        observer: GuessSongMemberModel,
        subscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber
    ) {
        // Clears the subscriber first, then ends and drops the model's inner member subscription,
        // so nothing is left holding it.
        observer.mMemberSubscriber = null
        val subscription: Subscription? = observer.mInnerMemberSubscription
        if (null != subscription) {
            subscription.unsubscribe()
        }
        observer.mInnerMemberSubscription = null
    }
}
