/*
 * Supplies a new empty LinkedBlockingQueue for game-over subscribers on every invoke, so each
 * caller gets its own thread-safe queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteGameOverSubscriber

import java.util.concurrent.LinkedBlockingQueue

internal object GameOverSubscribersProvider: () -> LinkedBlockingQueue<SharkBiteGameOverSubscriber> {

    override fun invoke(): LinkedBlockingQueue<SharkBiteGameOverSubscriber> {
        return LinkedBlockingQueue()
    }

}
