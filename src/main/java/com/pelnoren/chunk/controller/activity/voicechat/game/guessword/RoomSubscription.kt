/*
 * Links a room subscriber to the model. It counts as ended when the model holds another
 * subscriber. Ending it clears the field and the inner room subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

class RoomSubscription(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameRoomSubscriber) : SubscriptionImpl<GuessWordGameModel, GuessWordGameContract.IModel.GuessWordGameRoomSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameRoomSubscriber): Boolean {
        return observer.mRoomSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameRoomSubscriber) {
        observer.mRoomSubscriber = null
        // The inner room subscription is ended first and then nulled, so it cannot be ended twice
        // through this field.
        observer.mInnerRoomSubscription?.unsubscribe()
        observer.mInnerRoomSubscription = null
    }
}
