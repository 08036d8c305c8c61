package com.pelnoren.chunk.game.sharkbite.module.subscribers

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam

/**
 * @desc 游戏回合过程接口
 */
interface SharkBiteGameProcessSubscriber {
    /**
     * The isInProcess flag tells whether the given process is running; the seat may be null.
     */
    fun onGameProcessChanged(
        isInProcess: Boolean,
        @SharkBiteConfig.GameProcess process: Int,
        processParam: SharkBiteProcessParam,
        seat: SharkBiteSeatEntity?
    )
}
