/*
 * A subscription handle that ties one IModel.Subscriber to the model. It reports itself
 * unsubscribed once the model's mMemberSubscriber no longer equals that subscriber, for example
 * after another subscriber replaces it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.information.VoiceChatRoomInformationContract.IModel

internal class MemberSubscription(observer: VoiceChatRoomInformationModel, subscriber: IModel.Subscriber) : SubscriptionImpl<VoiceChatRoomInformationModel, IModel.Subscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: VoiceChatRoomInformationModel, subscriber: IModel.Subscriber): Boolean {
        return observer.mMemberSubscriber != subscriber
    }

    override fun unsubscribe(observer: VoiceChatRoomInformationModel, subscriber: IModel.Subscriber) {
        observer.mMemberSubscriber = null
        // The inner subscription is ended before its field is nulled, so the reference is not
        // dropped while it is still active.
        observer.mInnerMemberSubscription?.unsubscribe()
        observer.mInnerMemberSubscription = null
    }
}
