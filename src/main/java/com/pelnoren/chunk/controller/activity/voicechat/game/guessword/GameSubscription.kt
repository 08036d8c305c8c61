/*
 * Links a GuessWordGameModel to the game subscriber it holds in one field. The link reads as
 * unsubscribed once that field differs from this subscriber. Unsubscribing clears the field and
 * releases the model's inner game subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

/**
 * description ： 观察者实现，观察绑定游戏 model 层[GuessWordGameContract.IModel.GuessWordGameSubscriber]的对象
 */

class GameSubscription(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameSubscriber): SubscriptionImpl<GuessWordGameModel, GuessWordGameContract.IModel.GuessWordGameSubscriber>(observer, subscriber) {

    /***
     * 子类实现
     * @return boolean 是否已经解绑
     */
    override fun isUnsubscribed(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameSubscriber): Boolean {
        // Returns true when mGameSubscriber is null or holds a different subscriber, compared with
        // equals.
        return observer.mGameSubscriber != subscriber
    }

    /***
     * 子类实现
     * 处理解绑的后续处理
     */
    override fun unsubscribe(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameSubscriber) {
        observer.mGameSubscriber = null
        // This runs only when an inner subscription exists. Nulling it next keeps a repeated call
        // from releasing the same handle again.
        observer.mInnerGameSubscription?.unsubscribe()
        observer.mInnerGameSubscription = null
    }
}
