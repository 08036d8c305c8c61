/*
 * Each invoke builds a new ReentrantLock, so holders never share one.
 */
package com.pelnoren.chunk.game.sharkbite.module

import java.util.concurrent.locks.ReentrantLock

internal object MessageProcessedLockProvider: () -> ReentrantLock {

    override fun invoke(): ReentrantLock {
        return ReentrantLock()
    }

}
