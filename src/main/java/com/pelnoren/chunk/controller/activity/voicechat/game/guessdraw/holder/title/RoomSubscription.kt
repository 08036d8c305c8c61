/*
 * Links a room subscriber to the guess-draw title model so the SubscriptionImpl base can check and
 * cancel it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

internal class RoomSubscription(observer: GuessDrawTitleModel, subscriber: GuessDrawTitleContract.IModel.GuessDrawRoomSubscriber) : SubscriptionImpl<GuessDrawTitleModel, GuessDrawTitleContract.IModel.GuessDrawRoomSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessDrawTitleModel, subscriber: GuessDrawTitleContract.IModel.GuessDrawRoomSubscriber): Boolean {
        // Counts as unsubscribed once the model holds any other room subscriber, including null.
        return observer.mRoomSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawTitleModel, subscriber: GuessDrawTitleContract.IModel.GuessDrawRoomSubscriber) {
        // After this the handler's room messages find no subscriber, and the inner room
        // subscription is cancelled and dropped.
        observer.mRoomSubscriber = null
        observer.mInnerRoomSubscription?.unsubscribe()
        observer.mInnerRoomSubscription = null
    }

}
