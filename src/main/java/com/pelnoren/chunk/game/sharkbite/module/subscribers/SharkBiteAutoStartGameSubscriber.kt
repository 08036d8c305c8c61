/*
 * Listener contract receiving the remaining milliseconds before an automatic game start.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers

/**
 * @desc 自动开始时间变化接口
 */
interface SharkBiteAutoStartGameSubscriber {
    fun onAutoStartTimeCountdown(remainTimeMillis: Long)
}
