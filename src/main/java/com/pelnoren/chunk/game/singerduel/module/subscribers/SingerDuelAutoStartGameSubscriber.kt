/*
 * Callback contract for the auto-start countdowns, giving the milliseconds left before the game
 * starts and before the local player's prepare time runs out.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

interface SingerDuelAutoStartGameSubscriber {
    fun onAutoStartGameWillStartTimeCountdownUpdated(remainTimeMillis: Long)
    // 自己准备
    fun onAutoStartGameSelfPrepareTimeoutUpdated(remainTimeMillis: Long)

}
