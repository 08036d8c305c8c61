/*
 * Supplies a new empty LinkedBlockingQueue for other-process subscribers on every invoke, so each
 * caller gets a separate thread-safe queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteOtherProcessSubscriber

import java.util.concurrent.LinkedBlockingQueue

internal object OtherProcessSubscribersProvider : () -> LinkedBlockingQueue<SharkBiteOtherProcessSubscriber> {

    override fun invoke(): LinkedBlockingQueue<SharkBiteOtherProcessSubscriber> {
        return LinkedBlockingQueue()
    }

}
