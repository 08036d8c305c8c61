/*
 * Ties one SharkBiteRoomSubscriber to the model's mRoomSubscriber slot.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

internal class RoomSubscription(observer: SharkBiteTitleModel, subscriber:SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber)
      : SubscriptionImpl<SharkBiteTitleModel, SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(
        observer: SharkBiteTitleModel,
        subscriber: SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber
    ): Boolean {
        // Counts as unsubscribed once the slot holds a different subscriber or null.
        return observer.mRoomSubscriber != subscriber
    }

    override fun unsubscribe(
        observer: SharkBiteTitleModel,
        subscriber: SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber
    ) {
        // Clears the slot, then cancels and drops the inner room subscription.
        observer.mRoomSubscriber = null
        observer.mInnerRoomSubscription?.unsubscribe()
        observer.mInnerRoomSubscription = null
    }
}
