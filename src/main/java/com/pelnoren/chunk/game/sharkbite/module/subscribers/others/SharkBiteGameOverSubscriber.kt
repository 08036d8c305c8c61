/*
 * Single callback for game over, with a process flag and the process parameters.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.others

import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam

/**
 * @desc 游戏结束接口
 */
interface SharkBiteGameOverSubscriber {
    fun onGameOver(isInProcess: Boolean, gameProcessParams: SharkBiteProcessParam)
}
