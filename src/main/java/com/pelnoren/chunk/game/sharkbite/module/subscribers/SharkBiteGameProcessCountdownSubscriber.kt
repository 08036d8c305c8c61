/*
 * Listener contract for the countdown of the current game process.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam

/**
 * @desc 游戏回合倒计时接口
 */
interface SharkBiteGameProcessCountdownSubscriber {
    /**
     * Takes a SharkBiteConfig.GameProcess value, optional params and seat, and remaining and
     * maximum milliseconds; for example, 5000 of 20000 remaining means one quarter is left.
     */
    fun onGameProcessTimeCountdownChanged(
        @SharkBiteConfig.GameProcess process: Int,
        processParam: SharkBiteProcessParam?,
        seat: SharkBiteSeatEntity?,
        remainTimeMillis: Long,
        maxTimeMillis: Long
    )
}
