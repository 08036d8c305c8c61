/*
 * Model for the @-member screen that hands out cancellable subscriptions, all tied to one stored
 * request subscriber. Each RequestSubscription checks and clears the model's mSubscriber field
 * rather than keeping its own state.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyGroupAtContract.IModel

class ChatFamilyGroupAtModel : IModel {
    private var mSubscriber: IModel.RequestSubscriber? = null

    private class RequestSubscription(
            observer: ChatFamilyGroupAtModel,
            subscriber: IModel.RequestSubscriber?
    ) : SubscriptionImpl<ChatFamilyGroupAtModel, IModel.RequestSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: ChatFamilyGroupAtModel, subscriber: IModel.RequestSubscriber): Boolean {
            // Uses Kotlin's equals-based !=, so the subscription counts as cancelled as soon as
            // the model holds a different subscriber or none.
            return observer.mSubscriber != subscriber
        }

        override fun unsubscribe(observer: ChatFamilyGroupAtModel, subscriber: IModel.RequestSubscriber) {
            // Clears the field whichever subscriber it currently holds.
            observer.mSubscriber = null
        }
    }

    override fun subscribeRequest(subscriber: IModel.RequestSubscriber?): Subscription {
        return RequestSubscription(this, subscriber)
    }
}
