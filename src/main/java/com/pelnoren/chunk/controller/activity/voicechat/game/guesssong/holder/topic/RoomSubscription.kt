/*
 * Ties a room subscriber to a GuessSongTopicModel. The subscription counts as ended once the
 * model's mRoomSubscriber no longer equals this subscriber. Ending it clears that field, then
 * unsubscribes and drops the model's inner room subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicContract.IModel.VoiceChatGuessSongRoomSubscriber

class RoomSubscription(
    observer: GuessSongTopicModel, subscriber: VoiceChatGuessSongRoomSubscriber
) : SubscriptionImpl<GuessSongTopicModel, VoiceChatGuessSongRoomSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(
        observer: GuessSongTopicModel,
        subscriber: VoiceChatGuessSongRoomSubscriber
    ): Boolean {
        // Uses equals, so any other subscriber, or null, makes this report unsubscribed.
        return observer.mRoomSubscriber != subscriber
    }

    override fun unsubscribe(
        observer: GuessSongTopicModel, subscriber: VoiceChatGuessSongRoomSubscriber
    ) {
        observer.mRoomSubscriber = null
        observer.mInnerRoomSubscription?.unsubscribe()
        observer.mInnerRoomSubscription = null
    }
}
