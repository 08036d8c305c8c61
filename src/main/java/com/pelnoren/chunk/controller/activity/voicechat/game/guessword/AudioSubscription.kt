/*
 * Links a GuessWordGameModel to the audio subscriber it holds in one field. The link counts as
 * unsubscribed as soon as that field holds anything other than this subscriber. Unsubscribing
 * clears the field and releases the model's inner audio subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

/**
 * description ： 观察者实现，观察绑定游戏 model 层[GuessWordGameContract.IModel.GuessWordGameAudioSubscriber]的对象
 */

class AudioSubscription(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameAudioSubscriber): SubscriptionImpl<GuessWordGameModel, GuessWordGameContract.IModel.GuessWordGameAudioSubscriber>(observer, subscriber) {

    /***
     * 子类实现
     * @return boolean 是否已经解绑
     */
    override fun isUnsubscribed(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameAudioSubscriber): Boolean {
        // Kotlin's != uses equals here. Once the model's field is null or holds a newer
        // subscriber, this returns true.
        return observer.mAudioSubscriber != subscriber
    }

    /***
     * 子类实现
     * 处理解绑的后续处理
     */
    override fun unsubscribe(observer: GuessWordGameModel, subscriber: GuessWordGameContract.IModel.GuessWordGameAudioSubscriber) {
        observer.mAudioSubscriber = null
        // The safe call skips the release when no inner subscription is held. Nulling the field
        // afterwards means a repeated unsubscribe only clears fields that are already null.
        observer.mInnerAudioSubscription?.unsubscribe()
        observer.mInnerAudioSubscription = null
    }
}
