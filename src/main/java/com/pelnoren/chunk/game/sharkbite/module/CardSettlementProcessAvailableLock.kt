/*
 * Function object that yields a new ReentrantLock on each call, so code that must lock together
 * has to share one returned instance.
 */
package com.pelnoren.chunk.game.sharkbite.module

import java.util.concurrent.locks.ReentrantLock

internal object CardSettlementProcessAvailableLock : () -> ReentrantLock {

    override fun invoke(): ReentrantLock {
        return ReentrantLock()
    }
}
