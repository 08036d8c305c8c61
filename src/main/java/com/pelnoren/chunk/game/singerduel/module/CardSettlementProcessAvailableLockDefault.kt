/*
 * Creates a new ReentrantLock on each call for guarding card settlement progress state.
 */
package com.pelnoren.chunk.game.singerduel.module

import java.util.concurrent.locks.ReentrantLock

/**
 * 默认手牌结算进度状态锁。
 */

internal object CardSettlementProcessAvailableLockDefault : () -> ReentrantLock {
    override fun invoke(): ReentrantLock = ReentrantLock()
}
