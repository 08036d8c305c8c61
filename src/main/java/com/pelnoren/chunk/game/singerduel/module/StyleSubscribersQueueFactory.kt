/*
 * Each call returns a new, empty LinkedBlockingQueue for style subscribers, so no queue is shared
 * between holders.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameStyleSubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object StyleSubscribersQueueFactory : () -> LinkedBlockingQueue<SingerDuelGameStyleSubscriber> {
    override fun invoke() = LinkedBlockingQueue<SingerDuelGameStyleSubscriber>()
}
