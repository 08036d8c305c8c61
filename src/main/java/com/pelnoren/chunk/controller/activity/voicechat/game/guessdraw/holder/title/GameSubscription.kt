/*
 * Links a GuessDrawTitleModel to its one game subscriber. The subscription counts as cancelled
 * once the model holds a different subscriber. Cancelling clears that subscriber and tears down
 * the model's inner game and self-status subscriptions.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title.GuessDrawTitleContract.IModel.GuessDrawGameSubscriber

class GameSubscription(observer: GuessDrawTitleModel, subscriber: GuessDrawGameSubscriber) : SubscriptionImpl<GuessDrawTitleModel, GuessDrawGameSubscriber>(observer, subscriber) {

    override fun isUnsubscribed(observer: GuessDrawTitleModel, subscriber: GuessDrawGameSubscriber): Boolean = observer.mGameSubscriber != subscriber

    override fun unsubscribe(observer: GuessDrawTitleModel, subscriber: GuessDrawGameSubscriber) {
        observer.mGameSubscriber = null

        // Each inner subscription is nulled after it unsubscribes, so a repeated call skips it.
        observer.mInnerGameSubscription?.unsubscribe()
        observer.mInnerGameSubscription = null

        observer.mInnerSelfStatusSubscription?.unsubscribe()
        observer.mInnerSelfStatusSubscription = null
    }
}
