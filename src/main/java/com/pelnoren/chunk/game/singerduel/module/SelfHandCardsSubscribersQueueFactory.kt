/*
 * Each call returns a new, empty LinkedBlockingQueue for hand-card subscribers, so every holder
 * keeps its own subscriber list.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object SelfHandCardsSubscribersQueueFactory : () -> LinkedBlockingQueue<SingerDuelSelfHandCardsSubscriber> {
    override fun invoke() = LinkedBlockingQueue<SingerDuelSelfHandCardsSubscriber>()
}
