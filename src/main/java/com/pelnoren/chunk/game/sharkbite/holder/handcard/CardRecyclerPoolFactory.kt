/*
 * Supplies a fresh, empty LinkedBlockingQueue of hand card holders, at its default capacity, on
 * each invocation.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import java.util.concurrent.LinkedBlockingQueue

object CardRecyclerPoolFactory : () -> LinkedBlockingQueue<SharkBiteHandCardHolder> {
    override fun invoke(): LinkedBlockingQueue<SharkBiteHandCardHolder> {
        return LinkedBlockingQueue()
    }

}
