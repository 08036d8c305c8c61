/*
 * Subscription handle for the model's member subscriber. Cancelling it clears that subscriber and
 * also cancels the model's inner member subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberContract.IModel.ChatRoomMemberSubscriber

class MemberSubscription(observer: ChatRoomMemberModel, subscriber: ChatRoomMemberSubscriber) : SubscriptionImpl<ChatRoomMemberModel, ChatRoomMemberSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: ChatRoomMemberModel, subscriber: ChatRoomMemberSubscriber): Boolean {
        // Counts as unsubscribed once the model's member subscriber is anything other than this
        // one.
        return observer.mMemberSubscriber != subscriber
    }

    override fun unsubscribe(observer: ChatRoomMemberModel, subscriber: ChatRoomMemberSubscriber) {
        // The subscriber is cleared before the inner subscription is cancelled and nulled, so a
        // repeated call is harmless.
        observer.mMemberSubscriber = null
        if (observer.mInnerMemberSubscription != null) {
            observer.mInnerMemberSubscription?.unsubscribe()
        }
        observer.mInnerMemberSubscription = null
    }

}
