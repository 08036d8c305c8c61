/*
 * Supplies a new, empty LinkedBlockingQueue for process countdown subscribers each time this
 * zero-argument function object is invoked; the queue's default capacity is Integer.MAX_VALUE.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessCountdownSubscriber
import java.util.concurrent.LinkedBlockingQueue

private object ProcessTimeCountdownSubscribersInitializer : () -> LinkedBlockingQueue<SharkBiteGameProcessCountdownSubscriber>{
    override fun invoke(): LinkedBlockingQueue<SharkBiteGameProcessCountdownSubscriber> {
        return LinkedBlockingQueue()
    }

}
