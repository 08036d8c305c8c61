/*
 * Each invocation of this function object returns a new, empty LinkedBlockingQueue for self
 * game-data subscribers, so separate invocations never share a queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfGameDataSubscriber
import java.util.concurrent.LinkedBlockingQueue

private object SelfGamePlayerDataSubscribersInitializer : () -> LinkedBlockingQueue<SharkBiteSelfGameDataSubscriber>{
    override fun invoke(): LinkedBlockingQueue<SharkBiteSelfGameDataSubscriber> {
        return LinkedBlockingQueue()
    }

}
