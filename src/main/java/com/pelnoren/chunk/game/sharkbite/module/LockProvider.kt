/*
 * Each invoke returns a new ReentrantLock, and the object itself keeps no lock to share.
 */
package com.pelnoren.chunk.game.sharkbite.module

import java.util.concurrent.locks.ReentrantLock

/**
 * 锁控制的惰性创建者
 */
internal object LockProvider: () -> ReentrantLock {

    override fun invoke(): ReentrantLock {
        return ReentrantLock()
    }

}
