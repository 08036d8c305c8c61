/*
 * Supplies a new empty LinkedBlockingQueue for others'-hand-cards subscribers on each invoke, so
 * every caller gets its own thread-safe queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteOthersHandCardsSubscriber

import java.util.concurrent.LinkedBlockingQueue

internal object OthersHandCardsSubscribersProvider : () -> LinkedBlockingQueue<SharkBiteOthersHandCardsSubscriber> {

    override fun invoke(): LinkedBlockingQueue<SharkBiteOthersHandCardsSubscriber> {
        return LinkedBlockingQueue()
    }

}
