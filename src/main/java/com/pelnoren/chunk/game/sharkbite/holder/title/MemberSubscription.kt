/*
 * Ties one SharkBiteMemberSubscriber to the model's mMemberSubscriber slot.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

internal class MemberSubscription(
    observer: SharkBiteTitleModel,
    subscriber: SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber
) : SubscriptionImpl<SharkBiteTitleModel, SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber>(
    observer,
    subscriber
) {
    override fun isUnsubscribed(
        observer: SharkBiteTitleModel,
        subscriber: SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber
    ): Boolean {
        // Counts as unsubscribed as soon as the slot holds another subscriber or null.
        return observer.mMemberSubscriber != subscriber
    }

    override fun unsubscribe(
        observer: SharkBiteTitleModel,
        subscriber: SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber
    ) {
        // Clears the slot, then cancels and drops the model's inner member subscription, in that
        // order.
        observer.mMemberSubscriber = null
        observer.mInnerMemberSubscription?.unsubscribe()
        observer.mInnerMemberSubscription = null
    }
}
