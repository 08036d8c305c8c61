/*
 * Invoking this object returns a new, empty LinkedBlockingQueue of hand card holders, a separate
 * queue on each call.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import java.util.concurrent.LinkedBlockingQueue

internal object CardRecyclerPoolFactory : () -> LinkedBlockingQueue<SingerDuelHandCardHolder> {

    override operator fun invoke(): LinkedBlockingQueue<SingerDuelHandCardHolder> {
        return LinkedBlockingQueue()
    }

}
