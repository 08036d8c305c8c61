/*
 * Links a room subscriber to the GuessDrawAreaModel. The handle stays live only while the model's
 * room slot holds its subscriber. Unsubscribing empties that slot and cancels, then clears, the
 * model's inner room subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

class RoomSubscription(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatGameBoxRoomSubscriber) : SubscriptionImpl<GuessDrawAreaModel, GuessDrawAreaContract.IModel.VoiceChatGameBoxRoomSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatGameBoxRoomSubscriber): Boolean {
        // This is true when the slot is null or has been replaced by another subscriber.
        return observer.mRoomSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatGameBoxRoomSubscriber) {
        observer.mRoomSubscriber = null
        // The safe call skips the step when no inner room subscription was set.
        observer.mInnerRoomSubscription?.unsubscribe()
        observer.mInnerRoomSubscription = null
    }
}
