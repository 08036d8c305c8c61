/*
 * Ties a member subscriber's registration on GuessSongTopicModel to a subscription handle. The
 * handle counts as unsubscribed once the model holds a different member subscriber or none.
 * Unsubscribing clears the model's subscriber and ends its inner member subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

class MemberSubscription(observer: GuessSongTopicModel, subscriber: GuessSongTopicContract.IModel.VoiceChatMemberSubscriber) : SubscriptionImpl<GuessSongTopicModel, GuessSongTopicContract.IModel.VoiceChatMemberSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessSongTopicModel, subscriber: GuessSongTopicContract.IModel.VoiceChatMemberSubscriber): Boolean {
        // Also true when another subscriber has since replaced this one.
        return observer.mMemberSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessSongTopicModel, subscriber: GuessSongTopicContract.IModel.VoiceChatMemberSubscriber) {
        observer.mMemberSubscriber = null
        // The inner subscription is unsubscribed before its field is nulled; when there is none,
        // only the field is cleared.
        if (null != observer.mInnerMemberSubscription) {
            observer.mInnerMemberSubscription!!.unsubscribe()
        }
        observer.mInnerMemberSubscription = null
    }
}
