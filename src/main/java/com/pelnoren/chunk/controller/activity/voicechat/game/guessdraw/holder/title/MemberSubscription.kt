/*
 * Links a member subscriber to the guess-draw title model so the SubscriptionImpl base can check
 * and cancel it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

internal class MemberSubscription(observer: GuessDrawTitleModel, subscriber: GuessDrawTitleContract.IModel.GuessDrawMemberSubscriber) : SubscriptionImpl<GuessDrawTitleModel, GuessDrawTitleContract.IModel.GuessDrawMemberSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessDrawTitleModel, subscriber: GuessDrawTitleContract.IModel.GuessDrawMemberSubscriber): Boolean {
        // Counts as unsubscribed once the model holds any other member subscriber, including null.
        return observer.mMemberSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawTitleModel, subscriber: GuessDrawTitleContract.IModel.GuessDrawMemberSubscriber) {
        // After this the handler's member messages find no subscriber, and the inner member
        // subscription is cancelled and dropped.
        observer.mMemberSubscriber = null
        observer.mInnerMemberSubscription?.unsubscribe()
        observer.mInnerMemberSubscription = null
    }

}
