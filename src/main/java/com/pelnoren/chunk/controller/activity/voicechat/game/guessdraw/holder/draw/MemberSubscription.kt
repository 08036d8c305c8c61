/*
 * Links a member subscriber to the GuessDrawAreaModel. The handle stays live only while the
 * model's member slot holds its subscriber. Unsubscribing empties that slot and cancels, then
 * clears, the model's inner member subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

class MemberSubscription(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber) : SubscriptionImpl<GuessDrawAreaModel, GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber): Boolean {
        // This is true when the slot is null or now holds another subscriber.
        return observer.mMemberSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber) {
        observer.mMemberSubscriber = null
        // The safe call skips the step when no inner member subscription exists.
        observer.mInnerMemberSubscription?.unsubscribe()
        observer.mInnerMemberSubscription = null
    }
}
