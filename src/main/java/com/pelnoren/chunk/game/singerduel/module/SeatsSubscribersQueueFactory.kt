/*
 * Calling this object builds a new, empty LinkedBlockingQueue for team seat subscribers, so each
 * holder gets its own concurrent queue.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameTeamSeatsSubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object SeatsSubscribersQueueFactory : () -> LinkedBlockingQueue<SingerDuelGameTeamSeatsSubscriber> {
    override fun invoke() = LinkedBlockingQueue<SingerDuelGameTeamSeatsSubscriber>()
}
