/*
 * Supplies a new empty LinkedBlockingQueue for process subscribers on every invoke, so each caller
 * gets its own thread-safe queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber

import java.util.concurrent.LinkedBlockingQueue

internal object ProcessSubscribersProvider: () -> LinkedBlockingQueue<SharkBiteGameProcessSubscriber> {

    override fun invoke(): LinkedBlockingQueue<SharkBiteGameProcessSubscriber> {
        return LinkedBlockingQueue()
    }

}
