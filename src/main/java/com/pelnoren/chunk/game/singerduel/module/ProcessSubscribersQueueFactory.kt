/*
 * Each call returns a new, empty LinkedBlockingQueue of game process subscribers, so no queue is
 * shared between callers.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object ProcessSubscribersQueueFactory : () -> LinkedBlockingQueue<SingerDuelGameProcessSubscriber> {
    override fun invoke() = LinkedBlockingQueue<SingerDuelGameProcessSubscriber>()
}
