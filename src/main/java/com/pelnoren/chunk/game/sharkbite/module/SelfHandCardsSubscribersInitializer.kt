/*
 * Acts as a zero-argument factory: invoking it yields a new, empty LinkedBlockingQueue for
 * hand-card subscribers, whose default capacity is Integer.MAX_VALUE.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSelfHandCardsSubscriber
import java.util.concurrent.LinkedBlockingQueue

private object SelfHandCardsSubscribersInitializer : () -> LinkedBlockingQueue<SharkBiteSelfHandCardsSubscriber>{
    override fun invoke(): LinkedBlockingQueue<SharkBiteSelfHandCardsSubscriber> {
        return LinkedBlockingQueue()
    }
}
