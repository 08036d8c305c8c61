/*
 * Generic lock factory that returns a new ReentrantLock on every invocation.
 */
package com.pelnoren.chunk.game.singerduel.module

import java.util.concurrent.locks.ReentrantLock

/**
 * 默认锁创建器。
 */

internal object LockDefault : () -> ReentrantLock {
    override fun invoke(): ReentrantLock = ReentrantLock()
}
