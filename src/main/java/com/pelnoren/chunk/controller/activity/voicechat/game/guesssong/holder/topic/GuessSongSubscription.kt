/*
 * Slot handle for the guess-song event subscriber. unsubscribe nulls mGuessSongSubscriber, then
 * cancels and drops mInnerSubscription. The handle reports unsubscribed whenever the model's slot
 * no longer equals its own subscriber.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicContract.IModel

class GuessSongSubscription(observer: GuessSongTopicModel, subscriber: IModel.VoiceChatGuessSongSubscriber) : SubscriptionImpl<GuessSongTopicModel, IModel.VoiceChatGuessSongSubscriber>(observer, subscriber){
    override fun isUnsubscribed(observer: GuessSongTopicModel, subscriber: IModel.VoiceChatGuessSongSubscriber): Boolean {
        return observer.mGuessSongSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessSongTopicModel, subscriber: IModel.VoiceChatGuessSongSubscriber) {
        observer.mGuessSongSubscriber = null
        // When mInnerSubscription is null the ?. call skips it, and the next line nulls the field
        // either way.
        observer.mInnerSubscription?.unsubscribe()
        observer.mInnerSubscription = null
    }
}
