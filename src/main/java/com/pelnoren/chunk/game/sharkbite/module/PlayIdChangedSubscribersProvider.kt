/*
 * Supplies a new empty LinkedBlockingQueue for play-id-changed subscribers on every invoke, so
 * each caller gets a separate thread-safe queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGamePlayIdChangedSubscriber

import java.util.concurrent.LinkedBlockingQueue

internal object PlayIdChangedSubscribersProvider : () -> LinkedBlockingQueue<SharkBiteGamePlayIdChangedSubscriber> {

    override fun invoke(): LinkedBlockingQueue<SharkBiteGamePlayIdChangedSubscriber> {
        return LinkedBlockingQueue()
    }

}
