/*
 * Returns a new, empty LinkedBlockingQueue for identity subscribers on every invocation; the queue
 * locks internally, so it can be filled and drained from different threads.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import java.util.concurrent.LinkedBlockingQueue

private object SelfIdentitySubscribersInitializer : () -> LinkedBlockingQueue<SharkBiteSelfIdentitySubscriber> {
    override fun invoke(): LinkedBlockingQueue<SharkBiteSelfIdentitySubscriber> {
        return LinkedBlockingQueue()
    }

}
