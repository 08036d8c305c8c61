/*
 * Subscription handle for the model's game-process subscriber. Its state is read from the model's
 * own field, not stored here. Cancelling it also tears down the model's singer-duel and shark-bite
 * subscriptions.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberContract.IModel.ChatRoomGameProcessSubscriber

class GameProcessSubscription(observer: ChatRoomMemberModel, subscriber: ChatRoomGameProcessSubscriber) : SubscriptionImpl<ChatRoomMemberModel, ChatRoomGameProcessSubscriber>(observer, subscriber) {
    /**
     * Counts as unsubscribed as soon as the model holds a different subscriber or none, for
     * example after a newer one replaced it.
     */
    override fun isUnsubscribed(observer: ChatRoomMemberModel, subscriber: ChatRoomGameProcessSubscriber): Boolean {
        return observer.mGameProcessSubscriber != subscriber
    }

    override fun unsubscribe(observer: ChatRoomMemberModel, subscriber: ChatRoomGameProcessSubscriber) {
        // The subscriber is cleared first. Each inner subscription is then cancelled if present
        // and nulled, so a repeated call finds nothing left to cancel.
        observer.mGameProcessSubscriber = null
        if (observer.mSingerDuelGameProcessSubscription != null) {
            observer.mSingerDuelGameProcessSubscription?.unsubscribe()
        }
        observer.mSingerDuelGameProcessSubscription = null
        if (observer.mSharkBiteGameProcessSubscription != null) {
            observer.mSharkBiteGameProcessSubscription?.unsubscribe()
        }
        observer.mSharkBiteGameProcessSubscription = null
    }

}
