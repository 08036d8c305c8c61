/*
 * Links a member subscriber to the guess-word model. The subscription counts as ended once the
 * model holds a different subscriber. Ending it clears that field and also ends and clears the
 * model's inner member subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

/**
 * describe ：成员消息订阅
 */
class MemberSubscription(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameMemberSubscriber) : SubscriptionImpl<GuessWordGameModel, GuessWordGameContract.IModel.GuessWordGameMemberSubscriber>(observer, subscriber) {
    override fun isUnsubscribed(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameMemberSubscriber): Boolean {
        return observer.mMemberSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameMemberSubscriber) {
        observer.mMemberSubscriber = null
        // The inner subscription is ended before its field is nulled, so it is not left running.
        observer.mInnerMemberSubscription?.unsubscribe()
        observer.mInnerMemberSubscription = null
    }

}
