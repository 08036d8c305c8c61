/*
 * Links a voice-chat audio subscriber to a GuessDrawAreaModel through the model's mAudioSubscriber
 * field. The subscription counts as ended once that field holds anything else, and unsubscribing
 * clears the field and any inner audio subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

/**
 * 音频的订阅与发布
 */
class AudioSubscription(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatAudioSubscriber)
    : SubscriptionImpl<GuessDrawAreaModel, GuessDrawAreaContract.IModel.VoiceChatAudioSubscriber>(observer, subscriber) {

    /**
     * Compares by inequality, so a null field or a replacing subscriber both report this
     * subscription as ended.
     */
    override fun isUnsubscribed(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatAudioSubscriber): Boolean {
        return observer.mAudioSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessDrawAreaModel, subscriber: GuessDrawAreaContract.IModel.VoiceChatAudioSubscriber) {
        observer.mAudioSubscriber = null
        // Ends the nested subscription before dropping the reference, so it is not left running
        // unreachable.
        observer.mInnerAudioSubscription?.unsubscribe()
        observer.mInnerAudioSubscription = null
    }

}
