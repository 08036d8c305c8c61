/*
 * Works as a no-argument function that returns a new, empty LinkedBlockingQueue for game process
 * countdown subscribers on every call.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessTimeCountdownSubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object ProcessTimeCountdownSubscribersQueueFactory : () -> LinkedBlockingQueue<SingerDuelGameProcessTimeCountdownSubscriber> {
    override fun invoke() = LinkedBlockingQueue<SingerDuelGameProcessTimeCountdownSubscriber>()
}
