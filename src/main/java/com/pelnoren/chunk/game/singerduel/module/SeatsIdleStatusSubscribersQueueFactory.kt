/*
 * When invoked as a function, it returns a new, empty LinkedBlockingQueue for seat idle-status
 * subscribers, and each call gives a separate queue.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameSeatsIdleStatusSubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object SeatsIdleStatusSubscribersQueueFactory : () -> LinkedBlockingQueue<SingerDuelGameSeatsIdleStatusSubscriber> {
    override fun invoke() = LinkedBlockingQueue<SingerDuelGameSeatsIdleStatusSubscriber>()
}
