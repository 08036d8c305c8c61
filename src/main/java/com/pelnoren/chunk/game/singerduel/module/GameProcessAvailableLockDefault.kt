/*
 * Creates a new ReentrantLock on each call for guarding the game process availability state.
 */
package com.pelnoren.chunk.game.singerduel.module

import java.util.concurrent.locks.ReentrantLock

/**
 * 默认游戏进程可用状态锁。
 */

internal object GameProcessAvailableLockDefault : () -> ReentrantLock {
    override fun invoke(): ReentrantLock = ReentrantLock()
}
