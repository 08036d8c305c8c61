/*
 * Reports new counts of available and dangerous shark teeth together in one call.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers

/**
 * @desc 可拔鲨鱼牙齿改变时通知接口
 */
interface SharkBiteGameSharkToothSubscriber {
    fun onAvailableOrDangerToothCountChanged(availableToothCount: Int, dangerToothCount: Int)
}
