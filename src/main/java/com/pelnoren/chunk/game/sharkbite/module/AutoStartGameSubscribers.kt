/*
 * Function object that builds a new, empty LinkedBlockingQueue of auto-start subscribers on each
 * call, so no two callers share a queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteAutoStartGameSubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object AutoStartGameSubscribers : () -> LinkedBlockingQueue<SharkBiteAutoStartGameSubscriber> {

    override fun invoke(): LinkedBlockingQueue<SharkBiteAutoStartGameSubscriber> {
        return LinkedBlockingQueue()
    }
}
