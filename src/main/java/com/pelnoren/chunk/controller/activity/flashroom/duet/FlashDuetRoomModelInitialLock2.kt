/*
 * Function object whose every invocation returns a new ReentrantLock, never a shared one.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import java.util.concurrent.locks.ReentrantLock

internal class FlashDuetRoomModelInitialLock2 : () -> ReentrantLock {
    override fun invoke(): ReentrantLock = ReentrantLock()
}
