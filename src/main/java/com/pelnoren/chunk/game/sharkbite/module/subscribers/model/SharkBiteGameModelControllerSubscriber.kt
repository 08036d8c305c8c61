/*
 * Reports clicks on a shark tooth entity and mouth closing with per-tooth state ints.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.model

import com.mc.model.shark.entity.SharkToothEntity

/**
 * 3D模型操作回调。
 */
interface SharkBiteGameModelControllerSubscriber {
    fun onToothClicked(tooth: SharkToothEntity)
    fun onSharkMouthClosed(teethState: IntArray)
}
