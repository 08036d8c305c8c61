/*
 * Invoking this zero-argument function object yields a new, empty LinkedBlockingQueue for
 * snatch-card sync subscribers; each call allocates a separate queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSnatchCardSynSubscriber
import java.util.concurrent.LinkedBlockingQueue

private object SnatchCardSynSubscribersInitializer : () -> LinkedBlockingQueue<SharkBiteSnatchCardSynSubscriber>{
    override fun invoke(): LinkedBlockingQueue<SharkBiteSnatchCardSynSubscriber> {
        return LinkedBlockingQueue()
    }

}
