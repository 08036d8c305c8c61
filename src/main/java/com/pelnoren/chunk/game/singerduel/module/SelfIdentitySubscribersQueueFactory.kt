/*
 * Each call returns a new, empty LinkedBlockingQueue for identity subscribers, so every holder
 * keeps its own subscriber list.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import java.util.concurrent.LinkedBlockingQueue

internal object SelfIdentitySubscribersQueueFactory : () -> LinkedBlockingQueue<SingerDuelSelfIdentitySubscriber> {
    override fun invoke() = LinkedBlockingQueue<SingerDuelSelfIdentitySubscriber>()
}
