/*
 * Ties one audio subscriber to a slot on GuessSongTopicModel. Unsubscribing empties that slot,
 * then cancels and drops the model's inner audio subscription. The handle counts as unsubscribed
 * as soon as the slot holds anything else.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicContract.IModel

class AudioSubscription(observer: GuessSongTopicModel, subscriber: IModel.VoiceChatGuessSongAudioSubscriber): SubscriptionImpl<GuessSongTopicModel, IModel.VoiceChatGuessSongAudioSubscriber>(observer, subscriber) {
    override fun unsubscribe(observer: GuessSongTopicModel, subscriber: IModel.VoiceChatGuessSongAudioSubscriber) {
        observer.mAudioSubscriber = null
        observer.mInnerAudioSubscription?.unsubscribe()
        observer.mInnerAudioSubscription = null
    }

    override fun isUnsubscribed(observer: GuessSongTopicModel, subscriber: IModel.VoiceChatGuessSongAudioSubscriber): Boolean {
        // Kotlin's != uses equals, so a slot that is null or holds another subscriber reads as
        // unsubscribed.
        return observer.mAudioSubscriber != subscriber
    }
}
