/*
 * Each invoke builds a new ReentrantLock, so no two holders ever share the same lock.
 */
package com.pelnoren.chunk.game.sharkbite.module

import java.util.concurrent.locks.ReentrantLock

internal object GameProcessAvailableLockProvider : () -> ReentrantLock {

    override fun invoke(): ReentrantLock {
        return ReentrantLock()
    }

}
